/*
 * Mutable data holder for a group: an int id, ten string fields set one by one, an image string,
 * locale_group and tab strings, and a list of Topic objects. It is not Serializable, so it cannot
 * travel as a Serializable intent extra. Outside code can read back only image, locale_group and
 * t_list through getters.
 */
package com.alvatia.android.model;

import java.util.List;

public class Group {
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
    private String image;
    private String locale_group;
    private String tab;
    /**
     * setT_list stores the given list itself, so later changes to that list show up here.
     */
    private List<Topic> t_list;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocale_group() {
        return locale_group;
    }

    public void setLocale_group(String locale_group) {
        this.locale_group = locale_group;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public List<Topic> getT_list() {
        return t_list;
    }

    public void setT_list(List<Topic> t_list) {
        this.t_list = t_list;
    }
}
