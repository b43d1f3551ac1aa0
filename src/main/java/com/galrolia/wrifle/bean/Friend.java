/*
 * A mutable record for one character; the constructor sets only name, leaving ids and dates at
 * zero, text fields null and the flag false.
 */
package com.galrolia.wrifle.bean;

/**
 * 登場人物
 */
public class Friend {

    public long seq;
    public String name;
    public String nickname;
    public String memo;
    public boolean isFavorite;
    public long registDate;
    public long lastWriteDate;

    public Friend(String name) {
        this.name = name;
    }
}
