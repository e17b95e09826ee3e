/*
 * Validates a password change for the logged-in user and sends it as a ChangePasswordTask.
 * validateAndSubmit reads the old, new and confirm inputs and compares them with the password held
 * in AppStatus.defaultSettings. On the first broken rule it focuses that field and shows a toast;
 * if all pass, sendChangeRequest builds the request map and starts the task. The title bar's close
 * button and the checkbox get their listeners in bindListeners, and onPause hides the soft
 * keyboard.
 */
package happy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import happy.application.AppStatus;
import happy.task.ChangePasswordTask;
import happy.util.FileNameUtil;
import happy.util.Logger;
import happy.view.TitleBar;

import java.util.HashMap;

public class ChangePwd extends Activity
{
	private CheckBox savePwdCheck;
	Button submitButton;
	EditText oldPwdInput;
	EditText newPwdInput;

	EditText confirmPwdInput;
	private InputMethodManager inputManager;
	private ChangePasswordTask changePwdTask;

	private String oldPwd;//旧密码输入框获取的密码
	private String newPwd;//新密码输入框获取的密码
	private String confirmPwd;//确认密码输入框获取的密码
	/**
	 * Compared twice: the old password must equal it, and the new one must differ from it.
	 */
	private String savedPwd;//存储在数据库中的密码
	private String userName;//获取到的用户名

	/**
	 * 绑定监听器
	 */
	private void bindListeners()
	{

		submitButton.setOnClickListener(new SubmitClickListener(this));
		savePwdCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
	}

	/**
	 * 验证信息并提交,并判断是否为已经登录用户，显示修改密码情况
	 */
	final void validateAndSubmit()
	{
		//获取旧密码，新密码，确认密码输入框里的密码
		oldPwd = this.oldPwdInput.getText().toString();
		newPwd = this.newPwdInput.getText().toString();
		confirmPwd = this.confirmPwdInput.getText().toString();
		//获取应用程序信息并赋给存储在数据库中的密码

		savedPwd = ((AppStatus) getApplicationContext()).defaultSettings.password;
		userName = ((AppStatus) getApplicationContext()).defaultSettings.userName;

		Logger.debug("ChangePwd", "得到的信息为：旧，新，确认，保存原密码");
		String msg = null;

		if (((AppStatus) getApplicationContext()).isOnline() && !AppStatus.isGuest)
		{
			if (oldPwd != null && !oldPwd.equals(""))
			{
				if (oldPwd.equals(savedPwd))
				{
					if (newPwd != null && !newPwd.equals(""))
					{
						// Both bounds are inclusive and count characters; e.g. "abc12" has length
						// 5, so the new field is focused and the length toast is shown.
						if (newPwd.length() >= 6 && newPwd.length() <= 15)
						{
							if (confirmPwd != null && !confirmPwd.equals(""))
							{
								if (!newPwd.equals(confirmPwd))
								{
									this.confirmPwdInput.requestFocus();
									msg = "两者密码不相同，请核对后再输入...";
								}
								else if (!newPwd.equals(savedPwd))
								{
									// Returning skips the toast and the button re-enable below;
									// sendChangeRequest re-enables the button itself.
									this.sendChangeRequest();
									return;
								}
								else
								{
									this.newPwdInput.requestFocus();
									msg = "新密码与旧密码相同...";
								}
							}
							else
							{
								this.confirmPwdInput.requestFocus();
								msg = "请输入确认密码...";
							}
						}
						else
						{
							this.newPwdInput.requestFocus();
							msg = "密码长度必须在6-15个字符之间...";
						}
					}
					else
					{
						this.newPwdInput.requestFocus();
						msg = "请输入新密码...";
					}
				}
				else
				{
					this.oldPwdInput.requestFocus();
					msg = "原密码错误，请核对后再输入...";
				}
			}
			else
			{
				this.oldPwdInput.requestFocus();
				msg = "请输入原密码...";
			}
		}
		else
		{
			msg = "请先登录...";
		}

		// Every branch that does not return assigns msg, so the toast always has text.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

		// The button is re-enabled on every failed validation so the user can submit again.
		this.submitButton.setEnabled(true);
	}

	/**
	 * 启动密码修改线程
	 */
	private void sendChangeRequest()
	{
		// 请求校验key：用户名加前后缀后取md5
		String str = ("KEY_PREFIX_PLACEHOLDER" + userName) + "KEY_SUFFIX_PLACEHOLDER";
		// The request key is the MD5 of the user name placed between a fixed prefix and a fixed
		// suffix.
		String md5 = FileNameUtil.md5(str);

		HashMap data = new HashMap();
		data.put("key", md5);
		data.put("oldpwd", this.oldPwd);
		data.put("newpwd", this.newPwd);

		// While an earlier task is still running, no second task is started; only the button is
		// re-enabled.
		if (this.changePwdTask != null
				&& this.changePwdTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			this.submitButton.setEnabled(true);
			return;
		}
		this.changePwdTask = new ChangePasswordTask(this);
		// The task gets one map with the entries key, oldpwd and newpwd.
		this.changePwdTask.execute(new HashMap[] { data });

		this.submitButton.setEnabled(true);
	}

	/**
	 * 初始化需要赋值的控件
	 */
	private void initViews()
	{
		this.inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.oldPwdInput = (EditText) this.findViewById(R.id.chgpwd_inputbox_oldpwd);
		this.newPwdInput = (EditText) this.findViewById(R.id.chgpwd_inputbox_newpwd);
		this.confirmPwdInput = (EditText) this
				.findViewById(R.id.chgpwd_inputbox_repeatnewpwd);
		this.submitButton = (Button) this.findViewById(R.id.chgpwd_btn_submit);
		this.savePwdCheck = (CheckBox) this.findViewById(R.id.chgpwd_ckedit_savepwd);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		TitleBar bar = new TitleBar((RelativeLayout) findViewById(R.id.relativelayout_titlebar)
				, "修改密码", true);

		bar.getLeftButton().setText("");
		bar.getLeftButton().setBackgroundResource(R.drawable.ic_close_normal);
		bar.getLeftButton().setOnClickListener(new CancelClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.debug("ChangePwd", "onCreate");

		setContentView(R.layout.chgpwd);

		// 初始化标题
		this.initTitleBar();
		// 初始化控件
		this.initViews();
		// 初始化监听器
		this.bindListeners();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			// getCurrentFocus can return null when no view has focus; the resulting exception is
			// caught and only logged.
			if (this.inputManager.isActive())
			{
				this.inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
