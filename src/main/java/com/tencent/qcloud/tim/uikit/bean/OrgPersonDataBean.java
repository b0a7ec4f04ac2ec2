/*
 * Response wrapper holding an integer status and the data object; a code that is never set reads
 * as 0 and data as null.
 */
package com.tencent.qcloud.tim.uikit.bean;

/**
 * 通讯录接口的返回：code 为 0 时 data 是组织、部门和联系人快照
 */
public class OrgPersonDataBean {

    private int code;
    private OrgPersonBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OrgPersonBean getData() {
        return data;
    }

    public void setData(OrgPersonBean data) {
        this.data = data;
    }
}
