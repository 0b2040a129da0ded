/*
 * Response wrapper whose data is a plain list of TypeFaceInfo.
 */
package com.evvotec.zeroandroid.datas.model;

import java.util.ArrayList;

public class TypeFaceModel extends BaseModel{
    public ArrayList<TypeFaceInfo> data;
}
