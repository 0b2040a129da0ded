/*
 * Shared base fields: created_at and updated_at are ints, while their _data counterparts are
 * strings.
 */
package com.evvotec.zeroandroid.datas.model;

import java.io.Serializable;

public class BaseInfo implements Serializable{

    public String _id;
    public int type;
    public int status;
    public int created_at;
    public int updated_at;
    public String created_at_data;
    public String updated_at_data;
}
