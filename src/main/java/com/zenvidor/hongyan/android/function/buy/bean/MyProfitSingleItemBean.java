package com.zenvidor.hongyan.android.function.buy.bean;

/**
 * One row of a profit or gift log: two texts on the left and two on the right, top and bottom.
 */
public class MyProfitSingleItemBean {
    private String leftTopStr;
    private String leftBottomStr;
    private String rightTopStr;
    private String rightBottomStr;

    public String getLeftTopStr() {
        return leftTopStr;
    }

    public void setLeftTopStr(String leftTopStr) {
        this.leftTopStr = leftTopStr;
    }

    public String getLeftBottomStr() {
        return leftBottomStr;
    }

    public void setLeftBottomStr(String leftBottomStr) {
        this.leftBottomStr = leftBottomStr;
    }

    public String getRightTopStr() {
        return rightTopStr;
    }

    public void setRightTopStr(String rightTopStr) {
        this.rightTopStr = rightTopStr;
    }

    public String getRightBottomStr() {
        return rightBottomStr;
    }

    public void setRightBottomStr(String rightBottomStr) {
        this.rightBottomStr = rightBottomStr;
    }
}
