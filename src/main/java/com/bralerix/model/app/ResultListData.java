package com.bralerix.model.app;

import java.util.List;

/**
 * List form of {@link ResultData}.
 */
public class ResultListData<T> {
    public int errorCode;
    public String errorMsg;
    public List<T> data;
}
