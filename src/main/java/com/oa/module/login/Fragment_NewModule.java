/*
 * Shows one page of an introductory sequence. The image is picked by the "type" argument (0, 1 or
 * 2), and only the page flagged isEnd shows a button. That button opens Activity_Main6_0 and
 * finishes the host activity.
 */
package com.oa.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.oa.activity.R;
import com.oa.module.main6_0.Activity_Main6_0;

public class Fragment_NewModule extends Fragment {
    private ImageView imageView;
    private ImageButton imageButton;
    private int type;
    private boolean isEnd;

    /**
     * The framework recreates fragments through this no-argument constructor; the saved arguments
     * then supply type and isEnd.
     */
    public Fragment_NewModule() {
    }

    public Fragment_NewModule(int type, Boolean isEnd) {
        // 参数放在 arguments 中，页面重建时仍可取到
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // isEnd is a Boolean object and is unboxed here, so passing null throws.
        bundle.putBoolean("isEnd", isEnd);
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module, null);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageButton = (ImageButton) view.findViewById(R.id.imgbtn);
        // Needs the arguments set by the two-argument constructor; with none set, getArguments
        // returns null and this line throws.
        type = getArguments().getInt("type");
        isEnd = getArguments().getBoolean("isEnd");
        // Any type other than 0, 1 or 2 leaves the image without a background.
        switch (type) {
            case 0:
                imageView.setBackground(getResources().getDrawable(R.drawable.new_xueyuan_1));
                break;
            case 1:
                imageView.setBackground(getResources().getDrawable(R.drawable.new_xueyuan_2));
                break;
            case 2:
                imageView.setBackground(getResources().getDrawable(R.drawable.new_xueyuan_3));
                break;
        }
        if (isEnd) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), Activity_Main6_0.class);
                    startActivity(intent);
                    // Finishing the host means Back from the main screen does not return to this
                    // page.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            imageButton.setVisibility(View.GONE);
        }

        return view;
    }
}
