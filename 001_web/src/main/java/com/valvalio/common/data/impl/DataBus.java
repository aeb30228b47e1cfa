/*
 * An ajax answer map whose toString writes JSON with its own entries under "data" and a result
 * context under "context". The context starts with result code "0". Its setters store the code,
 * info and error text under fixed x_ keys.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IDataBus;

/**
 * The bus answered to an ajax call: its values under "data", its result under "context".
 */
public class DataBus extends DataMap implements IDataBus {
    private static final long serialVersionUID = 1L;

    private final DataContext context = new DataContext();

    public Context getContext() {
        return context;
    }

    public String toString() {
        DataMap json = new DataMap();
        // The context is put in first, so it leads the JSON text.
        json.put("context", context);
        json.put("data", this);
        return json.toString();
    }

    public static class DataContext extends DataMap implements Context {
        private static final long serialVersionUID = 1L;

        public DataContext() {
            setResultCode("0");
        }

        public void setResultCode(String code) {
            put("x_resultcode", code);
        }

        public void setResultInfo(String info) {
            put("x_resultinfo", info);
        }

        public void setErrorInfo(String info) {
            put("x_errorinfo", info);
        }
    }
}
