/*
 * Stores a type, s and an id fixed at construction. It has no getters, so nothing here reads them
 * back.
 */
package com.alvetix.rbwdjdo.module.mall.bean;

import java.io.Serializable;

/**
 * 跳转商城详情的参数
 */
public class JumpMall implements Serializable {
    private int type;
    private String s;
    private long id;

    public JumpMall(int type, String s, long id) {
        this.type = type;
        this.s = s;
        this.id = id;
    }
}
