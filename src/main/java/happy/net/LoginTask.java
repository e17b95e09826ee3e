/*
 * Logs in to a hall server over a TCP socket and turns its replies into Handler messages.
 * setLoginInfo stores the credentials and builds the encoded device block. connectServer then
 * opens the socket and, when the credentials pass its length checks, calls sendLogin, which writes
 * one header-plus-request-plus-serial buffer and starts a SocketReader thread. That thread
 * assembles whole packets in the shared packet field and passes each one to work, which picks
 * doLoginRes or doPersonInfo by the header's message type. Results go out as Handler messages and
 * as writes to the AppStatus application object.
 */
package happy.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import happy.application.AppStatus;
import happy.counter.AppCounter;
import happy.util.CodecUtil;
import happy.util.Logger;
import happy.util.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Calendar;

public class LoginTask {
	String tag = "com.happy88.LoginSocket";
	/**
	 * The reader thread repeats its read loop while this is true.
	 */
	boolean running = true;
	private String serverAddress;
	private String user;
	private String password;
	private int port;
	private String hdSerial;
	private String channel;
	private Context context;
	private Handler handler;
	private Socket socket;
	private OutputStream out;
	InputStream in;
	private Thread thread = null;
	/**
	 * Shared with SocketReader. It holds the partly read message and is reset to null once a
	 * message is complete or rejected.
	 */
	Packet packet;
	/**
	 * Built at construction with this instance, so every thread started by sendLogin uses these
	 * same streams and this same packet field.
	 */
	private Runnable readTask = new SocketReader(this);
	
	
	/**
	 * Leaves context and handler null, but the reply handlers dereference both.
	 */
	public LoginTask(){
		
	}
	
	public LoginTask(Context context,Handler handler){
		this.context=context;
		this.handler=handler;
	}
	
	/**
	 * Returns null, after printing the trace, when the application context is not an AppStatus;
	 * callers then fail on their first dereference.
	 */
	private AppStatus getAppStatus(){
		AppStatus appStatus = null;
		try {
			appStatus = (AppStatus) context
					.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appStatus;
	}
	
	/**
	 * Decodes only the session header to choose a handler. Any message type other than the two
	 * below returns -1 and the packet is dropped.
	 */
	public int work(Packet packet) {
		Logger.info(this.tag, "进入work函数");
		SessionHeader sessionHeader = new SessionHeader();
		sessionHeader.decode(packet.data);

		switch (sessionHeader.messageType) {

		// 大厅反馈登录消息
		case -2147483647:
			return doLoginRes(packet);

		// 登录大厅发回来的个人信息
		case 2:
			Logger.info(this.tag, "登录大厅发回来的个人信息");
			return doPersonInfo(packet);
		}
		return -1;
	}

	public int doLoginRes(Packet packet) {
		Logger.info(this.tag, "进入doLoginRes函数");
		LoginResponse loginRes;
		int nRet = 0;
		// The response is read only when the packet is exactly header size plus response size. Any
		// other length is ignored and still returns 0, as every path here does.
		if (packet.length == (SessionHeader.SIZE + LoginResponse.SIZE)) {

			// 解析登陆返回的结果
			loginRes = new LoginResponse();
			loginRes.decode(packet.data, SessionHeader.SIZE,
					LoginResponse.SIZE);
			byte nStatus = loginRes.status;
			Logger.info(this.tag, "登陆结果值：：" + nStatus);
			// 登陆成功
			if (0 == nStatus) {

				try {
					Logger.info(this.tag, "登陆成功");
					getAppStatus().setOnline(true);
					String sTemp = new String(
							loginRes.userId).trim();
					getAppStatus().defaultSettings.id = sTemp;
					// Long.valueOf throws for a non-numeric id. The catch then sends 1032, and the
					// 1034 message after the try is still sent.
					AppStatus.appIndex = Long.valueOf(getAppStatus().defaultSettings.id);
					sTemp = new String(
							loginRes.userName).trim();
					getAppStatus().defaultSettings.userName = sTemp;
					// The password stored is the one given to setLoginInfo; the reply does not
					// supply one.
					getAppStatus().defaultSettings.password = this.password;
					Logger.info(
							this.tag,
							"m_sID,m_sUserName=="
									+ getAppStatus().defaultSettings.id
									+ ";"
									+ getAppStatus().defaultSettings.userName);
					
					AppStatus.startTime=System.currentTimeMillis();
					AppCounter.sendCount(4);
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1032));
					e.printStackTrace();
				}

				this.handler.sendMessage(this.handler.obtainMessage(
						1034, 0, 0, null));
			}

			// 帐号或密码错误
			else if (1 == nStatus) {
				// Statuses 1, 3 and 5 each send 1035 with the status as arg1 and a text as obj.
				// Any other nonzero status sends nothing.
				Logger.info(this.tag, "账号或密码错误");
				handler.sendMessage(handler.obtainMessage(
						1035, 1, 0, "账号或密码错误"));
			}

			// 封三天
			else if (3 == nStatus) {
				Logger.info(this.tag, "您的帐号被封三天");
				handler.sendMessage(handler.obtainMessage(
						1035, 3, 0, "您的IP被封"));
			}

			// 登陆失败
			else if (5 == nStatus) {
				Logger.info(this.tag, "登录失败");
				handler.sendMessage(handler.obtainMessage(
						1035, 5, 0, "登录失败"));
			}
		}
		return nRet;
	}

	public int doPersonInfo(Packet packet) {
		int nRet = -1;
		try {
			// The array is one byte longer than the payload, so it ends with a zero byte. If
			// getSize() is the header size plus 80, the array is 81 bytes and 80 are copied.
			byte[] szContent = new byte[packet.getSize()
					- SessionHeader.SIZE + 1];
			System.arraycopy(packet.data, SessionHeader.SIZE,
					szContent, 0,
					(packet.getSize() - SessionHeader.SIZE));
			try {
				Logger.debug(this.tag, "szServerList=="
						+ new String(szContent, "GB2312"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// One ChatUser is reused for every A node, so the last node's values win. The
			// exception is name and roomName, which keep earlier values when a later node leaves
			// them empty.
			ChatUser user =new ChatUser();
			XmlParser xml = new XmlParser();
			// If the XML does not load, no Handler message is sent and -1 is returned.
			if (xml.loadXml(szContent)) {
				String strBaseXPath = "//A";
				xml.selectNodes(strBaseXPath);
				while (xml.nextNode(false) != null) {
					// Errors within one node, such as a non-numeric refRoomPort, are caught here,
					// so the remaining nodes are still read.
					try {
						String temp;
						temp = xml.getAttribute("NM");
						if (!TextUtils.isEmpty(temp)) {
							//用户昵称
							byte [] name=CodecUtil.decode(temp);
							getAppStatus().defaultSettings.setNickName(new String(name, "GB2312"));
						}
						
						temp=xml.getAttribute("refName");
						if(!TextUtils.isEmpty(temp)){
							user.name=new String(CodecUtil.decode(temp), "GB2312");
						}
						temp=xml.getAttribute("refRoomName");
						if(!TextUtils.isEmpty(temp)){
							user.roomName=new String(CodecUtil.decode(temp), "GB2312");
						}
						user.headUrl=xml.getAttribute("refHeadURL");
						user.roomId=xml.getAttribute("refRoomID");
						user.roomDxIp=xml.getAttribute("refRoomDXIP");
						user.roomWtIp=xml.getAttribute("refRoomWTIP");
						
						temp=xml.getAttribute("refRoomPort");
						if(!TextUtils.isEmpty(temp)){
							user.roomPort=Integer.parseInt(temp);
						}
						// the hall shows the referrer's room invitation under these names
						user.inviterName=user.name;
						user.roomHost=user.roomDxIp;
						user.inviteCount=TextUtils.isEmpty(user.name)?0:1;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Logger.debug(tag, "推荐人昵称:"+user.name);
					Logger.debug(tag, "推荐人头像:"+user.headUrl);
					Logger.debug(tag, "推荐人房间ID:"+user.roomId);
					Logger.debug(tag, "推荐人房间名:"+user.roomName);
					Logger.debug(tag, "m_sRefRoomDXIP:"+user.roomDxIp);
					Logger.debug(tag, "m_sRefRoomWTIP:"+user.roomWtIp);
					Logger.debug(tag, "m_nRefRoomPort:"+user.roomPort);
				}// end-while

				// An empty referrer name after all nodes sends 1037; otherwise 1036 carries the
				// filled ChatUser.
				if(user==null || TextUtils.isEmpty(user.name)){
					this.handler.sendMessage(this.handler.obtainMessage(
							1037, 0, 0, null));
				}else{
					this.handler.sendMessage(this.handler.obtainMessage(
							1036, 0, 0, user));
				}
				nRet = 0;
			} else {
				Logger.error(this.tag, "xml.loadXML(szContent) Failed");
			}
		} catch (Exception e) {
			// Failures outside the per-node catch also send 1037 and return -1.
			e.printStackTrace();
			this.handler.sendMessage(this.handler.obtainMessage(
					1037, 0, 0, null));
		}
		return nRet;
	}

	public void sendLogin() {

		Calendar cal = Calendar.getInstance();
		SessionHeader mH = new SessionHeader();
		LoginRequest mL = new LoginRequest();
		// The buffer length is header size plus request size plus the serial's character count.
		// The same total is written into the header's length field.
		byte[] userinfoBuffer = new byte[SessionHeader.SIZE
				+ LoginRequest.SIZE + this.hdSerial.length()];
		mH.messageLength = userinfoBuffer.length;
		mH.messageType = 8;
		// Seconds since the epoch, truncated: 5,000 ms gives 5.
		mH.timestamp = (int) (cal.getTimeInMillis() / 1000);
		mH.version = 1;
		// User and password bytes are cut to the request fields' lengths. A shorter value leaves
		// the rest of its field untouched.
		byte[] userBytes = this.user.getBytes();
		System.arraycopy(userBytes, 0, mL.userName, 0,
				Math.min(userBytes.length, mL.userName.length));
		byte[] passwordBytes = this.password.getBytes();
		System.arraycopy(passwordBytes, 0, mL.password, 0,
				Math.min(passwordBytes.length, mL.password.length));
		System.arraycopy(this.channel.getBytes(), 0, mL.channel, 0,
				this.channel.length());
		mL.serialLength = this.hdSerial.length();

		System.arraycopy(mH.encode(), 0, userinfoBuffer, 0,
				SessionHeader.SIZE);
		System.arraycopy(mL.encode(), 0, userinfoBuffer,
				SessionHeader.SIZE, LoginRequest.SIZE);
		System.arraycopy(this.hdSerial.getBytes(), 0,
				userinfoBuffer, SessionHeader.SIZE + LoginRequest.SIZE,
				this.hdSerial.length());
		// A failed write becomes an undeclared checked Exception. connectServer catches it, closes
		// the socket, and no reader thread starts.
		try {
			out.write(userinfoBuffer, 0, userinfoBuffer.length);
		} catch (IOException e) {
			e.printStackTrace();
			throw LoginTask.<RuntimeException>sneakyThrow(new Exception());
		}

		// The reader starts only after the whole request has been written.
		this.thread = new Thread(this.readTask);
		this.thread.start();

	}

	/**
	 * Must run before connectServer, which reads user, password, channel and hdSerial. Without
	 * this call those fields are null, so connectServer fails inside its try and returns false.
	 */
	public void setLoginInfo(String serverAddress, String user,
			String password, int port, String deviceServer,
			String mChannel) {
		
		this.serverAddress = serverAddress;
		this.user = user;
		this.password = password;
		this.port = port;
		// The referrer appears both inside the encoded device block and in the plain channel
		// field.
		this.hdSerial = "<log><clienttype>2</clienttype><deviceID>" + deviceServer
				+ "</deviceID><referrer>" + mChannel
				+ "</referrer></log>";
		// hdSerial keeps only the encoded form, and its length sets the size of the serial part of
		// the login buffer.
		this.hdSerial = new String(CodecUtil.encode(this.hdSerial
				.getBytes()));

		this.channel = mChannel;
		Logger.info(this.tag, "ConnectServer::m_sUser="
				+ this.user + ";  m_sMChannel=" + this.channel);
		Logger.debug(this.tag, "ConnectServer::m_sHDSerial="
				+ this.hdSerial);
	}

	public boolean connectServer(String sServer, int nPort) {
		boolean bRet = false;
		Socket opened = null;
		try {
			Logger.info(this.tag, "ConnectServer::sServer="
					+ sServer + ";  nPort=" + nPort);
			// A happy.server.host system property, when set, replaces sServer; the port is always
			// nPort.
			this.socket = opened = new Socket(System.getProperty("happy.server.host", sServer), nPort);
			this.out = socket.getOutputStream();
			this.in = socket.getInputStream();
			// Login is sent only when user and password are each 1 to 20 characters and channel is
			// at most 20. A 21-character user returns false and closes the socket.
			if (this.user.length() > 0
					&& this.user.length() <= 20
					&& this.password.length() > 0
					&& this.password.length() <= 20
					&& this.channel.length() <= 20) {
				this.sendLogin();
				bRet = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any path that leaves bRet false closes the new socket, including a failed sendLogin.
		if (!bRet && opened != null) {
			try {
				opened.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so the cast is unchecked and the
		// original throwable is thrown unchanged. The return type only lets callers write throw.
		throw (T) thrown;
	}

}
