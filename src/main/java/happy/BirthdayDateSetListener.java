/*
 * Turns a date chosen in the picker into a yyyyMMdd string, stores it as the birthday in the
 * shared userParams map and shows it as yyyy-MM-dd.
 */
package happy;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import happy.util.FileNameUtil;
import happy.util.Logger;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {
	final UserInfoActivity activity;
	BirthdayDateSetListener(UserInfoActivity activity){
		this.activity=activity;
	}
	@Override
	public void onDateSet(DatePicker picker, int year, int monthOfYear,
			int dayOfMonth) {
		activity.birthYear=year;
		// monthOfYear is zero-based, so one is added. Months below 9 and days below 10 get a
		// leading zero, so month index 2 and day 5 give the suffix 0305.
		String month=""+(monthOfYear+1);
		String day=""+dayOfMonth;
		if(monthOfYear<9){
			month="0"+(monthOfYear+1);
		}
		if(dayOfMonth<10){
			day="0"+dayOfMonth;
		}
		String re =String.valueOf(year)+ month+ day;
		//Convert format 
		UserActivity.lastUpdateTime  = FileNameUtil.parseDateQuietly(re,"yyyyMMdd");
		UserInfoActivity.userParams.remove("birthday");
		UserInfoActivity.userParams.put("birthday", re);		
		activity.birthdayText.setText(String.valueOf(year)+"-"+ month+ "-"+ day);
		Logger.info("UserInfoActivity","修改后的生日：："+ re);
	}

}
