package com.solsaro.monitor.bean;

import java.util.List;

/**
 * The response of app/getBaseLink: the company's function buttons in children.
 */
public class BaseLinkResult {
    private String id;
    private String name;
    private List<Child> children;

    public List<Child> getChildren() {
        return children;
    }

    /**
     * id picks the button (ButtonItemLayoutAdapter), param is the unit code its screen queries.
     */
    public static class Child {
        private String id;
        private String name;
        private String param;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getParam() {
            return param;
        }
    }
}
