/*
 * Mutable data holder for a topic: an int id, ten string fields set one by one, a group string and
 * locale_topic. Only id and locale_topic can be read back through getters, and the class is not
 * Serializable.
 */
package com.alvatia.android.model;

public class Topic {
    private int id;
    private String en;
    private String ru;
    private String es;
    private String fr;
    private String de;
    private String zh_hans;
    private String it;
    private String pt;
    private String ar;
    private String ja;
    /**
     * group is stored as a plain string, not as a reference to a Group object.
     */
    private String group;
    private String locale_topic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setZh_hans(String zh_hans) {
        this.zh_hans = zh_hans;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setJa(String ja) {
        this.ja = ja;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getLocale_topic() {
        return locale_topic;
    }

    public void setLocale_topic(String locale_topic) {
        this.locale_topic = locale_topic;
    }
}
