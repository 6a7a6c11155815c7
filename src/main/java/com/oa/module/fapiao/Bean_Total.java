/*
 * A plain Serializable holder with three int fields (index, logoID, type) and three String fields
 * (title, yibaoxiao, weibaoxiao) that start as empty strings; it has only getters, setters and
 * toString.
 */
package com.oa.module.fapiao;

import java.io.Serializable;

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape, and any member
     * change breaks reading objects serialized earlier.
     */
    public class Bean_Total implements Serializable{
        private int index;
        private int logoID;
        private int type;
        private String title = "";
        private String yibaoxiao = "";
        private String weibaoxiao = "";
        
        public int getIndex() {
            return index;
        }
        
        public int getType() {
            return type;
        }

        public void setType( int type )
        {
            this.type = type;
        }

        public void setIndex(int index) {
            this.index = index;
        }
        public int getLogoID() {
            return logoID;
        }
        public void setLogoID(int logoID) {
            this.logoID = logoID;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getYibaoxiao() {
            return yibaoxiao;
        }
        public void setYibaoxiao(String yibaoxiao) {
            this.yibaoxiao = yibaoxiao;
        }
        public String getWeibaoxiao() {
            return weibaoxiao;
        }
        public void setWeibaoxiao(String weibaoxiao) {
            this.weibaoxiao = weibaoxiao;
        }
        
        /**
         * type is left out of this output, so two beans that differ only in type print the same.
         */
        @Override
        public String toString() {
            return "Bean_Total [index=" + index + ", logoID=" + logoID
                    + ", title=" + title + ", yibaoxiao=" + yibaoxiao
                    + ", weibaoxiao=" + weibaoxiao + "]";
        }
}
