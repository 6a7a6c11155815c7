// 待办页面公用脚本：读取地址中的 id 与 key，向服务器确认，调用应用的插件（Cordova 2.x 的 _cordovaNative 桥）
var remind = (function () {
	var q = {};
	location.search.replace(/^\?/, '').split('&').forEach(function (kv) {
		var i = kv.indexOf('=');
		if (i > 0) q[kv.substring(0, i)] = decodeURIComponent(kv.substring(i + 1));
	});
	var base = location.href.substring(0, location.href.indexOf('/OA/') + 4);
	var n = 0;
	function plugin(service, action, args) {
		window._cordovaNative.exec(service, action, service + (++n), JSON.stringify(args || []));
	}
	return {
		canConfirm: !!(q.id && q.key),
		// 关闭页面：应用决定打开下一个待办页面、关爱计划或直接关闭
		close: function () { plugin('closePlugin', 'closeWindow', []); },
		// 附件：图片在应用中查看，其他文件下载或复制链接
		attachment: function (path) { plugin('ClipboardPlugin', 'insertClipboard', [base + path]); },
		confirm: function (extra) {
			var x = new XMLHttpRequest();
			x.open('GET', base + 'phone5_61.do?method=confirmRemind&key=' + q.key + '&id=' + q.id + (extra || ''));
			x.onload = function () {
				var r = JSON.parse(x.responseText);
				if (r.status == 1) remind.close(); else alert(r.info);
			};
			x.send();
		}
	};
})();
