package com.dorvatia.salespeed0.entity;

/**
 * One name/value row of DataItemAdapter.
 */
public class DataItem {
    public String name;
    public String value;
}
