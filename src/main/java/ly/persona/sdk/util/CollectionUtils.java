package ly.persona.sdk.util;

import android.util.SparseArray;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {

  /**
   * Null counts as empty in every check here.
   */
  public static boolean isEmpty(Collection collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNotEmpty(Collection collection) {
    return !isEmpty(collection);
  }

  public static boolean isNotEmpty(Map map) {
    return map != null && !map.isEmpty();
  }

  /**
   * SparseArray is not a Collection, hence its own overload.
   */
  public static boolean isNotEmpty(SparseArray array) {
    return array != null && array.size() > 0;
  }
}
