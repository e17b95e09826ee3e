/*
 * Click handler that finishes the exchange-props activity from whichever view it is set on.
 */
package happy;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final ExchangePropsActivity activity;

    FinishClickListener(ExchangePropsActivity exchangepropsactivity) {
        super();
        activity = exchangepropsactivity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
