package com.tencent.qcloud.tim.uikit.bean;

/**
 * 部门群：与组织群同样的字段（IM 群组 ID、名称和默认头像）
 */
public class DepsBean extends OrgsBean {
}
