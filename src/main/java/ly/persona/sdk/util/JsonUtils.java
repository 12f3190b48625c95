/*
 * Turns a JSONArray into a list of each element's toString, skipping nulls and empty strings. A
 * null array gives an empty list, and an exception part way stops the loop but keeps what was
 * gathered.
 */
package ly.persona.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class JsonUtils {

  public static List<String> toStringList(JSONArray array) {

    List<String> list = new ArrayList<>();

    if (array != null) {

      try {
        for (int i = 0; i < array.length(); i++) {

          Object object = array.get(i);
          if (object != null) {
            String value = object.toString();
            if (!TextUtils.isEmpty(value)) {
              list.add(value);
            }
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
      }

    }

    return list;
  }

}
