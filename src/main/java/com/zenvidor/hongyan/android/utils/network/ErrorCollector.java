package com.zenvidor.hongyan.android.utils.network;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Ordered list of code/message pairs. The first entry added is the one getCode and getMessage
 * report.
 */
public class ErrorCollector {

    /**
     * These strings are resolved once, when the class loads.
     */
    public static final String serviceError = ResourceUtils.getString2(R.string.str_service_exception);
    public static final String networkError = ResourceUtils.getString2(R.string.str_network_exception);
    public static final String jsonError = ResourceUtils.getString2(R.string.str_json_exception);
    public static final String illegalError = ResourceUtils.getString2(R.string.str_illegal_exception);
    public static final String requestError = ResourceUtils.getString2(R.string.str_request_exception);
    private ArrayList<ErrorItem> errors;
    public class ErrorItem{
        private int code;
        private String message;
        public ErrorItem(int code,String message){
            this.code =code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public ErrorCollector(){
        errors = new ArrayList<>();
    }
    public ErrorCollector(int code,String message){
        errors = new ArrayList<>();
        addError(code,message);
    }


    public ArrayList<ErrorItem> getErrors() {
        return errors;
    }

    /**
     * Returns 0 when no error has been added.
     */
    public int getCode(){
        if(errors != null && errors.size() > 0) return errors.get(0).getCode();
        return 0;
    }
    /**
     * Returns null when no error has been added.
     */
    public String getMessage(){
        if(errors != null && errors.size() > 0) return errors.get(0).getMessage();
        return null;
    }
    public int getErrorCode() {
        return getCode();
    }

    public String getErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString(){
        // Each message is followed by "---". Errors "a" and "b" give "a---b---", and no errors
        // give "".
        String result ="";
        if(errors !=null){
            for(ErrorItem item : errors)
                result +=item.getMessage() + "---";
        }
        return result;
    }
    public void addError(int code,String message){
        errors.add(new ErrorItem(code,message));
    }

}
