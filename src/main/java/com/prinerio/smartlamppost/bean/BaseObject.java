package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * Base of the list beans: carries the paging state of a list screen.
 */
public class BaseObject implements Serializable {
    private Page page;

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
