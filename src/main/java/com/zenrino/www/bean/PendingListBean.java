/*
 * Paged response for to-do items: a code and message around a data object whose aaData holds the
 * items of one page and whose iTotalRecords counts them all. Comparing the items loaded so far
 * against iTotalRecords tells whether more pages remain, e.g. 20 loaded of 40 means more to fetch.
 */
package com.zenrino.www.bean;

import java.util.List;

/**
 * 待办分页数据：{"code":0,"msg":"","data":{"aaData":[...],"iTotalRecords":40}}
 */
public class PendingListBean {
    private int code;
    private String msg;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    /**
     * Page wrapper; aaData holds only this page's items, while iTotalRecords is the total across
     * all pages.
     */
    public static class DataBeanX {
        // 总条数
        private int iTotalRecords;
        private List<AaDataBean> aaData;

        public int getITotalRecords() {
            return iTotalRecords;
        }

        public void setITotalRecords(int iTotalRecords) {
            this.iTotalRecords = iTotalRecords;
        }

        public List<AaDataBean> getAaData() {
            return aaData;
        }

        public void setAaData(List<AaDataBean> aaData) {
            this.aaData = aaData;
        }

        /**
         * One to-do row: title, creation time string, summary and the sender's logo id, plus the
         * row's raw JSON.
         */
        public static class AaDataBean {
            private String titile;
            private String gmtCreate;
            private String summary;
            private String senderLogoId;
            // 本条数据的原始JSON，只在客户端使用
            private String itemJson;

            public String getTitile() {
                return titile;
            }

            public void setTitile(String titile) {
                this.titile = titile;
            }

            public String getGmtCreate() {
                return gmtCreate;
            }

            public void setGmtCreate(String gmtCreate) {
                this.gmtCreate = gmtCreate;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getSenderLogoId() {
                return senderLogoId;
            }

            public void setSenderLogoId(String senderLogoId) {
                this.senderLogoId = senderLogoId;
            }

            public String getItemJson() {
                return itemJson;
            }

            public void setItemJson(String itemJson) {
                this.itemJson = itemJson;
            }
        }
    }
}
