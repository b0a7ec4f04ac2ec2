/*
 * Data object for an organisation snapshot holding lists of organisations, departments and persons
 * plus an md5 string, a change flag and a nullable primary id. The nested greenDAO property
 * converters let each list be stored as one text column: convertToDatabaseValue turns the list
 * into a JSON array string with fastjson, and convertToEntityProperty parses that string back into
 * typed beans.
 */
package com.tencent.qcloud.tim.uikit.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class OrgPersonBean {

    private String md5;

    private boolean change;

    private List<OrgsBean> orgs;
    private List<DepsBean> deps;
    private List<PersonsBean> persons;

    /**
     * Boxed Long, so the id can be null as well as a number.
     */
    private Long primaryId;

    /**
     * Keeps the given lists by reference without copying, so later changes to the caller's lists
     * show through this object.
     */
    public OrgPersonBean(Long primaryId, String md5, boolean change, List<OrgsBean> orgs, List<DepsBean> deps, List<PersonsBean> persons) {
        this.primaryId = primaryId;
        this.md5 = md5;
        this.change = change;
        this.orgs = orgs;
        this.deps = deps;
        this.persons = persons;
    }

    public OrgPersonBean() {
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public List<OrgsBean> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<OrgsBean> orgs) {
        this.orgs = orgs;
    }

    public List<DepsBean> getDeps() {
        return deps;
    }

    public void setDeps(List<DepsBean> deps) {
        this.deps = deps;
    }

    public List<PersonsBean> getPersons() {
        return persons;
    }

    public void setPersons(List<PersonsBean> persons) {
        this.persons = persons;
    }

    public Long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(Long primaryId) {
        this.primaryId = primaryId;
    }

    /**
     * Returns the same flag as isChange; both getters read one field.
     */
    public boolean getChange() {
        return this.change;
    }

    /**
     * Declared static, so greenDAO can create it with no enclosing OrgPersonBean instance.
     */
    public static class PersonsBeanConverter implements PropertyConverter<List<PersonsBean>, String> {

        @Override
        public List<PersonsBean> convertToEntityProperty(String databaseValue) {
            // parseArray maps JSON array text such as a two-element array to a two-item list of
            // PersonsBean, matching JSON keys to bean properties and keeping array order.
            return JSON.parseArray(databaseValue, PersonsBean.class);
        }

        @Override
        public String convertToDatabaseValue(List<PersonsBean> entityProperty) {
            // The inverse step: the whole list becomes one JSON array string, so a round trip
            // keeps the element order.
            return JSON.toJSONString(entityProperty);
        }

    }

    public static class DepsBeanConverter implements PropertyConverter<List<DepsBean>, String> {

        @Override
        public List<DepsBean> convertToEntityProperty(String databaseValue) {
            // Same JSON array mapping as for persons, typed to DepsBean.
            return JSON.parseArray(databaseValue, DepsBean.class);
        }

        @Override
        public String convertToDatabaseValue(List<DepsBean> entityProperty) {
            return JSON.toJSONString(entityProperty);
        }

    }

    public static class OrgsBeanConverter implements PropertyConverter<List<OrgsBean>, String> {

        @Override
        public List<OrgsBean> convertToEntityProperty(String databaseValue) {
            // Same JSON array mapping again, typed to OrgsBean; a change to one list's format
            // needs matching changes in its two methods.
            return JSON.parseArray(databaseValue, OrgsBean.class);
        }

        @Override
        public String convertToDatabaseValue(List<OrgsBean> entityProperty) {
            return JSON.toJSONString(entityProperty);
        }

    }

}
