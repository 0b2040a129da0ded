package com.quarorix.in.store;

import android.os.Bundle;

/**
 * 主要保存属性值 也可操作列表item
 */
public abstract class AbstractSlotStore extends PageStateBase
{
  /**
   * Base type for per-page stores: key/value access, indexed item access, saving and restoring
   * through a Bundle, and one-time initialisation.
   */
  public abstract void setValue(String key, Object obj);
  public abstract Object getValue(String key);
  public abstract Object getItem(int index);
  public abstract void setItem(int index, Object obj);
  public abstract void restoreState(Bundle bundle);
  public abstract void saveState(Bundle bundle);

  public abstract void init(Object obj);
}
