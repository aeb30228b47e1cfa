package com.valvalio.common.data;

/**
 * Data answered to an ajax call: its values plus a context that carries the result.
 */
public interface IDataBus extends IData {
    public Context getContext();

    public interface Context extends IData {
        public void setResultCode(String code);

        public void setResultInfo(String info);

        public void setErrorInfo(String info);
    }
}
