package com.base.mvc;

import android.os.Parcelable;

/**
 * 通用model上要实现的接口
 * <p>
 * 增加Parcelable支持
 */

public abstract class BaseModel implements Parcelable {

}
