// Stand-in for the com.zhpan.idea helper library (BasicResponse), which no registry reachable here
// serves. Written from the app's calls only: the envelope {"code":0,"message":"","response":...}
// that Gson fills.
package com.zhpan.idea.net.common;

public class BasicResponse<T> {

    private int code;
    private String message;
    private T response;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResponse() {
        return response;
    }
}
