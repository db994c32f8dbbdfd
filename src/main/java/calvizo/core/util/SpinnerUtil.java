/*
 * Fills a Spinner with KeyValue items through an ArrayAdapter using the platform simple spinner
 * layouts. It then selects an initial item either by position or by matching a value.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * <pre>
 * Spinner utility.
 * </pre>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SpinnerUtil {

    protected SpinnerUtil() {
    }

    public static <K, V> void init(Context context, Spinner spinner, List<KeyValue<K, V>> spinnerItemList,
            int initialSelection) {
        ArrayAdapter<KeyValue<K, V>> adapter = new ArrayAdapter<KeyValue<K, V>>(context,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (KeyValue<K, V> keyValue : spinnerItemList) {
            adapter.add(keyValue);
        }

        spinner.setAdapter(adapter);
        // initialSelection is passed straight to the spinner, with no check against the list size.
        spinner.setSelection(initialSelection);
    }

    public static <K, V> void init(Context context, Spinner spinner, List<KeyValue<K, V>> spinnerItemList,
            V initialValue) {
        ArrayAdapter<KeyValue<K, V>> adapter = new ArrayAdapter<KeyValue<K, V>>(context,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        int initialSelectionNum = 0;
        for (int i = 0; i < spinnerItemList.size(); i++) {
            KeyValue<K, V> keyValue = spinnerItemList.get(i);

            adapter.add(keyValue);
            // The last item whose value equals initialValue wins; with no match, position 0 is
            // selected. initialValue must not be null, since equals is called on it.
            if (initialValue.equals(keyValue.value)) {
                initialSelectionNum = i;
            }
        }

        spinner.setAdapter(adapter);
        spinner.setSelection(initialSelectionNum);
    }
}
