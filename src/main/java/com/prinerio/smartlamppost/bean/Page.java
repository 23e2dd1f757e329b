package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * Paging state of a list, as the server reports it (pages count from 1).
 */
public class Page implements Serializable {
    private int currentPage;
    private int pageSize;
    private int totalPage;
    private int totalLine;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Goes back to the page before (never below 1), so that a page that failed to arrive is asked for again. */
    public void stepBack() {
        currentPage = Math.max(1, currentPage - 1);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalLine(int totalLine) {
        this.totalLine = totalLine;
    }
}
