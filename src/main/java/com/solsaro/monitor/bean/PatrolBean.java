/*
 * Data holder for a patrol and its reported problems, each problem with its picture URLs. The
 * fields have no setters and no constructor, so they get values only by reflection, as a JSON
 * binder does, and are read through the getters.
 */
package com.solsaro.monitor.bean;

import java.util.List;

/**
 * One patrol of xj/listTouInspection. Times are Unix seconds as strings (begintime and
 * finishtime empty until set); state is "0" not started, "1" patrolling, "2" paused, "3" finished.
 */
public class PatrolBean {
    private String id;
    private String code;
    private String areaname;
    private String username;
    private String created;
    private String begintime;
    private String finishtime;
    /**
     * A string, so compare it with equals against "0" to "3", not with ==.
     */
    private String state;
    /**
     * Stays null when no value is bound, so callers check it before iterating.
     */
    private List<Problem> problem;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getAreaname() {
        return areaname;
    }

    public String getUsername() {
        return username;
    }

    public String getCreated() {
        return created;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getState() {
        return state;
    }

    public List<Problem> getProblem() {
        return problem;
    }

    public static class Problem {
        private String id;
        private String remark;
        private String created;
        private List<Problempicx> problempicx;

        public String getRemark() {
            return remark;
        }

        public String getCreated() {
            return created;
        }

        public List<Problempicx> getProblempicx() {
            return problempicx;
        }
    }

    public static class Problempicx {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
