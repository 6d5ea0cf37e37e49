/*
 * Maps a JSON object whose keys are the digit strings "1" through "9" onto nine fixed fields, each
 * holding a ChildResponseData, because those keys cannot be Java field names. Gson matches by the
 * annotation string, so the non-numeric declaration order here has no effect. A key outside 1 to 9
 * is skipped, and any absent key leaves its field null.
 */
package com.elvivia.tva.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildPlacementList implements Serializable {


    /**
     * Each annotation string is the only link between a JSON key and its field. For example, the
     * object under key "8" lands in eight and is read back with getEight().
     */
    @SerializedName("8")
    @Expose
    private ChildResponseData eight;
    @SerializedName("5")
    @Expose
    private ChildResponseData five;
    @SerializedName("4")
    @Expose
    private ChildResponseData four;
    @SerializedName("9")
    @Expose
    private ChildResponseData nine;
    @SerializedName("1")
    @Expose
    private ChildResponseData one;
    @SerializedName("7")
    @Expose
    private ChildResponseData seven;
    @SerializedName("6")
    @Expose
    private ChildResponseData six;
    @SerializedName("3")
    @Expose
    private ChildResponseData three;
    @SerializedName("2")
    @Expose
    private ChildResponseData two;

    /**
     * No slot is guaranteed to be present, so a caller that wants every child must call all nine
     * getters and null-check each result.
     */
    public ChildResponseData getEight() {
        return eight;
    }

    public ChildResponseData getFive() {
        return five;
    }

    public ChildResponseData getFour() {
        return four;
    }

    public ChildResponseData getNine() {
        return nine;
    }

    public ChildResponseData getOne() {
        return one;
    }

    public ChildResponseData getSeven() {
        return seven;
    }

    public ChildResponseData getSix() {
        return six;
    }

    public ChildResponseData getThree() {
        return three;
    }

    public ChildResponseData getTwo() {
        return two;
    }

    public void setEight(ChildResponseData eight) {
        this.eight = eight;
    }

    public void setFive(ChildResponseData five) {
        this.five = five;
    }

    public void setFour(ChildResponseData four) {
        this.four = four;
    }

    public void setNine(ChildResponseData nine) {
        this.nine = nine;
    }

    public void setOne(ChildResponseData one) {
        this.one = one;
    }

    public void setSeven(ChildResponseData seven) {
        this.seven = seven;
    }

    public void setSix(ChildResponseData six) {
        this.six = six;
    }

    public void setThree(ChildResponseData three) {
        this.three = three;
    }

    public void setTwo(ChildResponseData two) {
        this.two = two;
    }

}
