/*
 * Drives card reading, selling and issuing on a POS terminal. Each public entry gets the chip from
 * the ICardReader, opens the device, reads the card, fetches per-chip passwords from a cloud card
 * service, posts card data to that service and writes the returned image back, closing the device
 * in a finally block. Two cloud protocols exist: encrypted JSON posts to ReadCard, WriteGasCard
 * and WriteNewCard, or, when a non-empty mdmCode selects A10 mode, getInfoNet requests whose
 * parameters travel in the URL. State is shared through the static isA10 flag and log buffer, the
 * encryption settings on the instance, and the Chip object, whose state field carries
 * password-fetch errors back to callers.
 */
package com.taldalin.hybrid.pos.reader;

import android.annotation.SuppressLint;
import android.util.Log;

import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.device.CTDevice;
import com.taldalin.hybrid.pos.device.LDDevice;
import com.taldalin.hybrid.pos.plugin.ReadCard;
import com.taldalin.hybrid.pos.plugin.WriCard;
import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.EncryUtil;
import com.taldalin.hybrid.util.HexDump;
import com.taldalin.hybrid.util.OkhttpUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAgent {
	/**
	 * Card reader every operation goes through; hasCard, read, sell and issue dereference it
	 * directly, so setReader has to run before any of them.
	 */
	private ICardReader reader;
	/**
	 * Base address of the card service. Endpoint names such as ReadCard, WriteGasCard and
	 * atm/anonymous/getInfoNet are appended with no separator, so the base must end where the path
	 * continues.
	 */
	private String cloudUrl;
	/**
	 * Sent as socket_url to the service, and to the CPUSocket, for chip type 7 during read, sell
	 * and issue.
	 */
	private String socketUrl;
	/**
	 * Set by read and sell on every call; a non-empty value switches that call into A10 mode.
	 */
	private String mdmCode;
	/**
	 * Cipher type handed to EncryUtil for every request body and response. It changes only when a
	 * call's encry object carries encryType, so it carries over to later calls on the same
	 * instance.
	 */
	private String encryType = "";

	/**
	 * Replaced with the token from each successful getInfoNet password reply in A10 mode; the
	 * area-7 request leaves it as it was.
	 */
	private String token = "";

	public void setEncryType(String encryType) {
		this.encryType = encryType;
	}

	/**
	 * Key paired with encryType and read from the same encry object.
	 */
	private String encryKey = "";

	public void setEncryKey(String encryKey) {
		this.encryKey = encryKey;
	}

	/**
	 * Negative codes are failures found here or in a password fetch. The password helpers store
	 * ERROR_NETWORK or ERROR_CLOUD_ERROR in chip.state, and callers pass that value straight to
	 * the message builders.
	 */
	public static final int ERROR_READ_CARD = -1;// 读卡错误
	public static final int ERROR_PWD_VERIFY_FAIL = -2;// 密码验证失败
	public static final int ERROR_BLANK_CARD = -3;// 发现空白卡
	public static final int ERROR_NETWORK = -4;// 网络类错误
	public static final int ERROR_WRITE_CARD = -5;// 写卡错误
	public static final int ERROR_NOT_SUPPORTED = -6;// 卡不支持或其他错误
	public static final int ERROR_CLOUD_ERROR = -7;// 发卡平台返回错误
	public static final int ERROR_PWD_CHANGE_FAIL = -8;// 改密错误
	public static final int ERROR_DOUBLE_CARD = -9;// 检测到两张卡

	/**
	 * ERROR_NOERROR is the only code that yields a code-200 reply; 5, 7 and 17 come from the
	 * chip-9 CPU write.
	 */
	public static final int ERROR_NOERROR = 0;// 无错误
	public static final int ERROR_NOT_USER_CARD = 5;// 不是用户卡
	public static final int ERROR_HAS_GAS = 7;// 卡上有剩余气量

	public static final int ERROR_SECRET_BACK = 17;// 加密机返回错误

	public static final int ERROR_LOGIN = -10;// 登陆错误
	public static final int ERROR_VIEW = -12;// 验证错误

	public void setReader(ICardReader reader) {
		this.reader = reader;
	}

	public ICardReader getReader() {
		return this.reader;
	}

	public String getCloudUrl() {
		return this.cloudUrl;
	}

	public void setCloudUrl(String cloudUrl) {
		this.cloudUrl = cloudUrl;
	}

	public String getSocketUrl() {
		return this.socketUrl;
	}

	public void setSocketUrl(String socketUrl) {
		this.socketUrl = socketUrl;
	}

	public void setMdmCode(String mdmCode) {
		this.mdmCode = mdmCode;
	}

	/**
	 * Gives the message text for each nonzero code constant; both message builders fall back to a
	 * generic unknown-error text for a code not found here.
	 */
	public static final HashMap<Integer, String> errorMap = new HashMap<Integer, String>();

	static {
		errorMap.put(ERROR_READ_CARD, "读卡错！");
		errorMap.put(ERROR_PWD_VERIFY_FAIL, "密码校验错！");
		errorMap.put(ERROR_BLANK_CARD, "空白卡！");
		errorMap.put(ERROR_NETWORK, "请确认是否为燃气卡，或检查网络连接！");
		errorMap.put(ERROR_WRITE_CARD, "写卡错！");
		errorMap.put(ERROR_NOT_SUPPORTED, "卡未插好或不支持的卡型！");
		errorMap.put(ERROR_CLOUD_ERROR, "卡云服务出错！");
		errorMap.put(ERROR_PWD_CHANGE_FAIL, "修改密码错误！");
		errorMap.put(ERROR_DOUBLE_CARD, "检测到两张卡，请确认确认燃气卡并移除另一张卡片！");

		errorMap.put(ERROR_NOT_USER_CARD, "不是用户卡");
		errorMap.put(ERROR_HAS_GAS, "卡上有剩余气量！");

		errorMap.put(ERROR_SECRET_BACK, "加密机返回错误");
		errorMap.put(ERROR_LOGIN, "设备登陆失败");
		errorMap.put(ERROR_VIEW, "设备验证失败");
	}

	/**
	 * One log buffer shared by all instances: log appends to it, and postlog or postlog2 hands it
	 * to a CardLog and clears it.
	 */
	private static String logStr;

	/**
	 * 追加日志
	 * @param str
	 */
	@SuppressLint("SimpleDateFormat")
	public static void log(String str) {
		// The buffer starts as null, and appending to null would produce the text null, so the
		// first append starts from an empty string.
		if (logStr == null) {
			logStr = "";
		}
		// Each entry is a timestamp, SN- with the serial, and the message, ending in CRLF. The
		// serial comes from the connected device when AFApplication.device is set, otherwise from
		// AFApplication.SN.
		logStr += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + "SN-" + (AFApplication.device == null ? AFApplication.SN : AFApplication.device.getSN()) + " " + str
				+ "\r\n";
	}

	public boolean hasCard() {
		// With the LD native reader a login is attempted before polling; a failed login is only
		// logged and the reader is still asked.
		if (AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				CardAgent.log("LD device login fail");
			}
		}
		return this.reader.hasCard();
	}

	public String read(String Area) {
		// Passes an empty mdmCode and a null encry, so this read is never in A10 mode and keeps
		// the current encryption settings.
		return read(Area, "", null);
	}

	public String read(String Area, String mdmCode) {
		// A10 mode takes the getInfoNet fields from encry; without one they go out empty.
		JSONObject encry = new JSONObject();
		try {
			for (String k : new String[] {"ipAddress", "macAddress", "terminalCode", "orgUnitId", "machineCode"}) {
				encry.put(k, "");
			}
			// isA10 depends only on mdmCode, so a non-empty code here sends getInfoNet queries
			// with those blank fields. A null mdmCode also counts as A10, because it is not equal
			// to the empty string.
			encry.put("mdmCode", mdmCode);
		} catch (JSONException e) {
			Log.e("setMdmCode", "JSONException" + e.getMessage());
		}
		return read(Area, mdmCode, encry);
	}

	public String read(String Area, JSONObject encry) {
		// encry only supplies encryType and encryKey here; the empty mdmCode keeps the call on the
		// ReadCard protocol even when encry holds getInfoNet fields.
		return read(Area, "", encry);
	}

	/**
	 * 读卡
	 * @param Area
	 *            燃气公司编码
	 * @param mdmCode
	 *            设备编码
	 * @param encry
	 *            数据加密类型
	 * @return
	 */
	public String read(String Area, String mdmCode, JSONObject encry) {
		try {
			// The settings change only when encry carries encryType; otherwise the previous call's
			// settings stay in force.
			if (encry != null && encry != JSONObject.NULL && encry.has("encryType")) {
				setEncryType(encry.getString("encryType"));
				setEncryKey(encry.getString("encryKey"));
			}
		} catch (JSONException e) {
			Log.e("setEncry", "JSONException" + e.getMessage());
		}
		setMdmCode(mdmCode);

		// Has to be set before any getReadErrMsg call below, because that method uses it to choose
		// between postlog and postlog2.
		isA10 = !"".equals(mdmCode);

		if (AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				CardAgent.log("LD device login fail");
				return getReadErrMsg(ERROR_LOGIN);
			}
		}

		CardAgent.log("Get Card Type");
		// The returned Chip is the object every later reader call and password helper fills in,
		// and its chipName chooses the path below; null means the reader gave no chip.
		Chip chip = this.reader.getNvlChip();
		if (chip == null) {
			CardAgent.log("GetType Erro");
			return getReadErrMsg(ERROR_NOT_SUPPORTED);
		}
		boolean open = this.reader.openDevice(chip);
		if (!open) {
			CardAgent.log("Open Device Fail");
			return getReadErrMsg(ERROR_NOT_SUPPORTED);
		}
		// Once the device is open, every return goes through the finally block below, which
		// closes it, ends the LD session and resets isA10.
		try {
			// Negative chipName values are detection results rather than chip types: -1 becomes
			// ERROR_READ_CARD, -3 ERROR_NOT_SUPPORTED and -2 ERROR_DOUBLE_CARD.
			if (chip.chipName == -1) {
				CardAgent.log("Unknow Card");
				return getReadErrMsg(ERROR_READ_CARD);
			}
			if (chip.chipName == -3) {
				CardAgent.log("Error Card");
				return getReadErrMsg(ERROR_NOT_SUPPORTED);
			}
			if (chip.chipName == -2) {
				CardAgent.log("Double Card");
				return getReadErrMsg(ERROR_DOUBLE_CARD);
			}
			// Chip 9 on a CTChangAnReader skips the generic read entirely; with any other reader
			// it falls through to the normal path.
			if (chip.chipName == 9) {

				if (AFApplication.card.getReader() instanceof CTChangAnReader) {
					return readCaCpu();
				}

			}

			// addid 16 is set before the first read; type 8 moves it to 0x14 once its password is
			// known.
			chip.addid = 16;
			// This first read runs with no fetched password, and its registers are what the
			// password requests send to the cloud.
			boolean ret = this.reader.read(chip);
			if (!ret) {
				CardAgent.log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
			// A blank card stops here in both the A10 path and the ReadCard path.
			if (chip.isBlankChip()) {
				CardAgent.log("Blank Card");
				return getReadErrMsg(ERROR_BLANK_CARD);
			}

			if (isA10) {
				return A10Read(chip, encry);
			}

			// Password chips need a second read: data from the first read goes to the cloud, the
			// returned password is stored on the chip, and the card is read again with it. A
			// failed fetch leaves its error code in chip.state.
			if (chip.chipName == 0) {
				String pass = get102Pass(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}

				chip.secret = pass;

				ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}

			// Chip 6 does this twice. The area-7 password fills secret_1608 and a read follows;
			// then the area-2 request carries data from that read, and its password fills secret
			// before the final read.
			if (chip.chipName == 6) {
				String pass = get1608PassArea7(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}
				chip.secret_1608 = pass;
				ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
				pass = get1608PassArea2(chip, 1, Area);
				if (chip.state != 0) {
					return getReadErrMsg(chip.state);
				}

				chip.secret = pass;

				ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}

			// Chip 8 also moves addid to 0x14 before re-reading with its password.
			if (chip.chipName == 8) {
				String pass = getM1Pass(chip, 1, Area);
				if (chip.state != 0) {

					return getReadErrMsg(chip.state);
				}

				chip.secret = pass;
				chip.addid = 0x14;

				ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getReadErrMsg(ERROR_READ_CARD);
				}
			}
			if (chip.chipName == 11) {
				if (chip.secret == null)// 尚无密码时先从云端获取再重新读卡
				{
					String pass = get153RdPwd(chip, 1, Area);
					if (chip.state != 0) {

						return getReadErrMsg(chip.state);
					}
					chip.secret = pass;
					ret = this.reader.read(chip);
					if (!ret) {
						CardAgent.log("Read Card Error");
						return getReadErrMsg(ERROR_READ_CARD);
					}
				}
			}

			// cloudRead returns null for a transport error, a bad status or a service error, so
			// all of them surface as ERROR_NETWORK; otherwise the decrypted reply becomes the msg
			// of a code-200 response.
			String result = cloudRead(chip, Area);
			if (result == null) {
				return getReadErrMsg(ERROR_NETWORK);
			}
			return getReadErrMsg(ERROR_NOERROR, result);

		} finally {
			this.reader.closeDevice(chip);
			if (AFApplication.card.getReader() instanceof LDNativeReader) {
				LDDevice.logout();
			}
			isA10 = false;
		}
	}

	/**
	 * 售卡
	 * @param params
	 * @return
	 */
	public String sell(JSONObject params) {
		// Without encry, the current encryType and encryKey stay in force.
		return sell(params, null);
	}

	/**
	 * 售卡
	 * @param params
	 * @param encry
	 * @return
	 */
	public String sell(JSONObject params, JSONObject encry) {

		// Unlike read, sell logs in to the LD device before touching the encryption settings, and
		// the matching logout happens in getWriteErrMsg.
		if (AFApplication.card.getReader() instanceof LDNativeReader) {
			if (!LDDevice.login()) {
				CardAgent.log("LD device login fail");
				return getWriteErrMsg(ERROR_LOGIN);
			}
		}

		try {
			if (encry != null && encry != JSONObject.NULL && encry.has("encryType")) {
				setEncryType(encry.getString("encryType"));
				setEncryKey(encry.getString("encryKey"));
			}
			// Here mdmCode comes from params instead of an argument; without the key the sale
			// takes the ReadCard-style path.
			String code = params.has("mdmCode") ? params.getString("mdmCode") : "";
			setMdmCode(code);
			isA10 = !"".equals(mdmCode);

		} catch (JSONException e) {
			Log.e("setMdmCode", "JSONException" + e.getMessage());
		}

		CardAgent.log("Get Card Type");
		Chip chip = this.reader.getNvlChip();
		if (chip == null) {
			CardAgent.log("GetType Error");
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		boolean open = this.reader.openDevice(chip);
		if (!open) {
			CardAgent.log("Open Device Fail");
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		try {
			if (chip.chipName == -1) {
				CardAgent.log("Unknow Card");
				return getWriteErrMsg(ERROR_READ_CARD);
			}
			if (chip.chipName == -3) {
				CardAgent.log("Error Card");
				return getWriteErrMsg(ERROR_NOT_SUPPORTED);
			}
			if (chip.chipName == -2) {
				CardAgent.log("Double Card");
				return getWriteErrMsg(ERROR_DOUBLE_CARD);
			}
			if (chip.chipName == 9) {
				if (AFApplication.card.getReader() instanceof CTChangAnReader) {
					return writeCaCpu(params);
				}
			}

			chip.addid = 16;
			boolean ret = this.reader.read(chip);
			if (!ret) {
				CardAgent.log("Read Card Error");
				return getWriteErrMsg(ERROR_READ_CARD);
			}
			if (chip.isBlankChip()) {
				CardAgent.log("Blank Card");
				return getWriteErrMsg(ERROR_BLANK_CARD);
			}

			// In A10 mode params also supplies the getInfoNet fields and writingData; see
			// sellA10Card.
			if (isA10) {
				return sellA10Card(chip, params);
			}

			// Each chip type tags params with CardType, opid 1 and an operatetype before dispatch:
			// 1 for types 1 to 4, 7 for type 7, and 2 for the rest. Types 0, 6, 8 and 11 first
			// fetch a password and re-read through their own helpers; the others go straight to
			// the WriteGasCard post.
			if (chip.chipName == 1001) {
				params.put("CardType", "1001");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell(chip, params);
			}

			if (chip.chipName == 11) {
				params.put("CardType", "11");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell153(chip, params);
			}

			if (chip.chipName == 1) {
				params.put("CardType", "1");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}

			if (chip.chipName == 0) {
				params.put("CardType", "0");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell102(chip, params);
			}

			if (chip.chipName == 2) {
				params.put("CardType", "2");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}

			if (chip.chipName == 3) {
				params.put("CardType", "3");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}

			if (chip.chipName == 4) {
				params.put("CardType", "4");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return sell(chip, params);
			}

			if (chip.chipName == 6) {
				params.put("CardType", "6");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell1608(chip, params);
			}
			if (chip.chipName == 7) {
				params.put("CardType", "7");
				params.put("opid", 1);
				params.put("operatetype", 7);
				return sell(chip, params);
			}

			if (chip.chipName == 8) {
				params.put("CardType", "8");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sellM1card(chip, params);
			}

			if (chip.chipName == 10) {
				params.put("CardType", "10");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return sell(chip, params);
			}

			// Outside A10 mode, any chipName not listed above is unsupported for sale, including 9
			// when the reader is not a CTChangAnReader.
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);

		} catch (Exception e) {
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		} finally {
			this.reader.closeDevice(chip);
			isA10 = false;
		}
	}

	/**
	 * Sells in A10 mode. params must hold the getInfoNet fields for the password requests and a
	 * writingData object; its cardWriting, checkPassword, updatePassword and password are copied
	 * to the Kdata, CscKmm, WscKmm and Kmm keys that the write steps and writeWX1608 expect. Types
	 * 0 and 6 fetch passwords and re-read first, and the password value is returned as Kmm on
	 * success.
	 */
	private String sellA10Card(Chip chip, JSONObject params) {
		try {
			if (chip.chipName == 0) {
				chip.secret = get102Pass(chip, params);
				if (chip.state != 0) {
					return getWriteErrMsg(chip.state);
				}
				// 读取密码扇区判断是否有密码
				boolean ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}
			} else if (chip.chipName == 6) {
				String password = get1608PassArea7(chip, params);
				if (chip.state != 0) {
					return getWriteErrMsg(chip.state);
				}
				chip.secret_1608 = password;

				boolean ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}

				password = get1608PassArea2(chip, params);
				if (chip.state != 0) {
					return getWriteErrMsg(chip.state);
				}
				chip.secret = password;
				ret = this.reader.read(chip);
				if (!ret) {
					CardAgent.log("Read Card Error");
					return getWriteErrMsg(ERROR_READ_CARD);
				}
			}
			// Type 7 cannot be sold in A10 mode and is refused with ERROR_NOT_USER_CARD.
			if (chip.chipName == 7) {
				return getWriteErrMsg(ERROR_NOT_USER_CARD);
			}

			JSONObject obj = params.getJSONObject("writingData");
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("Kdata", obj.getString("cardWriting"));
			jsonObject.put("CscKmm", obj.getString("checkPassword"));
			jsonObject.put("WscKmm", obj.getString("updatePassword"));
			jsonObject.put("Kmm", obj.getString("password"));

			chip.newSecret = jsonObject.getString("WscKmm");
			String akmm = jsonObject.getString("Kmm");
			String Kdata = jsonObject.getString("Kdata");
			if (chip.chipName == 6) {

				return writeWX1608(jsonObject, chip);
			}
			// Types 2 and 3 get a plain write from offset 0, with no password, capped at the chip
			// buffer. With a 256-byte buffer, 600 hex characters make 300 bytes, so only the first
			// 512 characters are written; 100 characters would write 50 bytes.
			if (chip.chipName == 3 || chip.chipName == 2) {

				boolean r = false;
				if (Kdata.length() / 2 >= chip.buf.length) {
					r = this.reader.write(chip, 0, 0, chip.buf.length,
							HexDump.hexStringToByteArray(Kdata.substring(0,
									chip.buf.length * 2)), null);
				} else {
					r = this.reader.write(chip, 0, 0, Kdata.length() / 2,
							HexDump.hexStringToByteArray(Kdata), null);
				}
				if (!r) {
					CardAgent.log("Write Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				}

				return getWriteErrMsg(ERROR_NOERROR, akmm);
			}

			// Chip 0 keeps the getInfoNet checkPassword set above; other types verify with the
			// checkPassword from writingData.
			if (chip.chipName != 0) {
				chip.secret = jsonObject.getString("CscKmm");
			}
			boolean ret = this.reader.verifyPwd(chip, 0,
					HexDump.hexStringToByteArray(chip.secret));
			if (!ret) {
				CardAgent.log("verifyPwd Error");
				return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
			}
			String hexToWrite = jsonObject.getString("Kdata");
			// FindFragment takes the new and the current hex images and returns fragments. Each
			// fragment is written as the hex slice from offset*2 to (offset+length)*2, at two
			// characters per byte; for example, offset 10 and length 4 write characters 20 to 27.
			if (chip.chipName != 1) {
				String hexOnCard = chip.getRegisters();
				ArrayList<Fragment> segments = FragmentUtil.FindFragment(
						hexToWrite, hexOnCard);
				for (Fragment f : segments) {
					boolean r = this.reader
							.write(chip,
									0,
									f.offset,
									f.length,
									HexDump.hexStringToByteArray(hexToWrite
											.substring(f.offset * 2,
													(f.offset + f.length) * 2)),
									null);
					if (!r) {
						CardAgent.log("Write Data Error");
						return getWriteErrMsg(ERROR_WRITE_CARD);
					} else {
						CardAgent.log("Write Data Success");
					}
				}
			} else {

				boolean r = this.reader
						.write(chip,
								0,
								32,
								224,
								HexDump.hexStringToByteArray(hexToWrite
										.substring(64, 512)), null);
				if (!r) {
					CardAgent.log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					CardAgent.log("Write Data Success");
				}
			}
			// needChangePwd guards getNewPwd, which cuts newSecret without checking its length;
			// here newSecret is the updatePassword from writingData.
			if (needChangePwd(chip)) {
				ret = this.reader.changePwd(chip, 0, null,
						HexDump.hexStringToByteArray(getNewPwd(chip)));
				if (!ret) {
					CardAgent.log("ChangePwd Fail");
					return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
				} else {
					CardAgent.log("ChangePwd Success");
				}
			}
			CardAgent.log("Write Card Success");
			return getWriteErrMsg(ERROR_NOERROR, akmm);

		} catch (Exception e) {
			log("写卡错误" + e.getMessage() + " : " + e);
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		}
	}

	/**
	 * Reads a chip-9 CPU card through CTDevice.careader and formats the fields by hand into a
	 * code-200 reply, with Gas fixed at 0.0. The reply is not built by getReadErrMsg, so no LD
	 * logout or log upload happens on this path.
	 */
	private String readCaCpu() {
		ReadCard rc = new ReadCard();
		CTDevice.careader.readCard(rc);
		CardAgent.log("Read Card Success");
		return "{\"code\":200,\"msg\":{\"CardID\":\"" + rc.cardNum + "\",\"Factory\":\"ChanganCpu\",\"Times\":" + rc.buyCount
				+ ",\"Money\":" + rc.remainAmount + ",\"Gas\":0.0,\"CardType\":\"" + rc.cardType + "\"}}";
	}

	/**
	 * Reads the card first, then fills the write request from params: money, cs and klx parsed as
	 * integers, plus kh, prmt_server and card_params. A missing key or a non-numeric value ends in
	 * the catch as ERROR_NOT_SUPPORTED.
	 */
	private String writeCaCpu(JSONObject params) {
		ReadCard rc = new ReadCard();
		CTDevice.careader.readCard(rc);
		try {
			WriCard wc = new WriCard();
			wc.amount = Integer.parseInt(params.getString("money"));
			wc.buyCount = Integer.parseInt(params.getString("cs"));
			wc.cardNum = params.getString("kh");
			wc.cardType = Integer.parseInt(params.getString("klx"));
			wc.serverIP = params.getString("prmt_server");
			wc.wriParm = params.getString("card_params");

			// writeCard gets a new ReadCard, so the result of the earlier read is not passed to
			// it.
			rc = new ReadCard();
			int ret = CTDevice.careader.writeCard(rc, wc);
			// writeCard codes 0x11, 0x07 and 0x05 are ERROR_SECRET_BACK, ERROR_HAS_GAS and
			// ERROR_NOT_USER_CARD. Success returns "212" in the Kmm field.
			if (ret == 0) {
				CardAgent.log("Write Card Success");
				return getWriteErrMsg(ERROR_NOERROR, "212");
			} else if (ret == 0x11) {
				CardAgent.log("Write Card Not Supported");
				return getWriteErrMsg(ERROR_SECRET_BACK);
			} else if (ret == 0x07) {
				CardAgent.log("Write Card Not Supported");
				return getWriteErrMsg(ERROR_HAS_GAS);
			} else if (ret == 0x05) {
				CardAgent.log("Write Card Not User Card");
				return getWriteErrMsg(ERROR_NOT_USER_CARD);
			} else {
				CardAgent.log("Write Card Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			}
		} catch (Exception e) {
			CardAgent.log("Write Card Exception" + e.getMessage());
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
	}

	/**
	 * Same two-stage password fetch as chip 6 in read, with AREA taken from params (empty when
	 * absent), followed by the WriteGasCard post.
	 */
	private String sell1608(Chip chip, JSONObject params) throws Exception {

		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = get1608PassArea7(chip, 1, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}
		chip.secret_1608 = pass;

		boolean r = this.reader.read(chip);
		if (!r) {
			CardAgent.log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		pass = get1608PassArea2(chip, 1, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}

		chip.secret = pass;

		r = this.reader.read(chip);
		if (!r) {
			CardAgent.log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		return sell(chip, params);
	}

	/**
	 * 发行卡
	 * @param params
	 * @return
	 */
	public String issue(JSONObject params) {

		// Issuing differs from read and sell: there is no LD login, no addid setup and no A10
		// path, and the negative chipName values are not singled out, so they end as
		// ERROR_NOT_SUPPORTED unless the read fails first. Only types 0, 1, 3, 6 and 7 are
		// handled.
		Chip chip = this.reader.getNvlChip();
		if (chip == null) {
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		boolean open = this.reader.openDevice(chip);
		if (!open) {
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);
		}
		try {
			boolean ret = this.reader.read(chip);
			if (!ret) {
				return getWriteErrMsg(ERROR_READ_CARD);
			}

			if (chip.chipName == 1) {
				params.put("CardType", "1");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return issue(chip, params);
			}

			if (chip.chipName == 0) {
				params.put("CardType", "0");
				params.put("opid", 1);
				params.put("operatetype", 2);
				// Type 0 also sends a fixed CscKmm of F0F0 in params.
				params.put("CscKmm", "F0F0");
				return issue102(chip, params);
			}

			if (chip.chipName == 3) {
				params.put("CardType", "3");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return issue(chip, params);
			}

			if (chip.chipName == 6) {
				params.put("CardType", "6");
				params.put("opid", 1);
				params.put("operatetype", 2);
				return issue1608(chip, params);
			}

			if (chip.chipName == 7) {
				params.put("CardType", "7");
				params.put("opid", 1);
				params.put("operatetype", 1);
				return issue(chip, params);
			}
			return getWriteErrMsg(ERROR_NOT_SUPPORTED);

		} catch (Exception e) {
			if (e instanceof IOException) {
				return getWriteErrMsg(ERROR_NETWORK);
			}
			return getWriteErrMsg(ERROR_WRITE_CARD);
		} finally {
			this.reader.closeDevice(chip);
		}

	}

	/**
	 * Fetches the type-0 password with opid 0 and re-reads with it before the WriteNewCard post.
	 */
	private String issue102(Chip chip, JSONObject params) throws Exception {

		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = get102Pass(chip, 0, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}
		chip.secret = pass;
		boolean ret = this.reader.read(chip);
		if (!ret) {
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		return issue(chip, params);

	}

	/**
	 * Same two-stage fetch and re-read as sell1608, ending in the WriteNewCard post.
	 */
	private String issue1608(Chip chip, JSONObject params) throws Exception {
		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = get1608PassArea7(chip, 1, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}
		chip.secret_1608 = pass;

		boolean r = this.reader.read(chip);
		if (!r) {
			CardAgent.log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		pass = get1608PassArea2(chip, 1, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}

		chip.secret = pass;

		r = this.reader.read(chip);
		if (!r) {
			CardAgent.log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return issue(chip, params);
	}

	/**
	 * Posts card data to WriteNewCard and writes the returned image. With ulen 0 the URL is the
	 * bare endpoint; otherwise 25 path segments follow, from factory to meterid. A missing key
	 * throws JSONException, which issue turns into ERROR_WRITE_CARD.
	 */
	private String issue(Chip chip, JSONObject params) throws Exception {
		String uuid = UUID.randomUUID().toString();
		String url = this.cloudUrl + "WriteNewCard";
		if (params.has("ulen") && params.getInt("ulen") == 0) {

		} else {
			url += "/" + params.get("factory") + "/" + params.get("kmm") + "/"
					+ params.get("kzt") + "/" + params.get("kh") + "/"
					+ params.get("dqdm") + "/" + params.get("yhh") + "/"
					+ params.get("tm") + "/" + params.get("ql") + "/"
					+ params.get("csql") + "/" + params.get("ccsql") + "/"
					+ params.get("cs") + "/" + params.get("ljgql") + "/"
					+ params.get("bkcs") + "/" + params.get("ljyql") + "/"
					+ params.get("bjql") + "/" + params.get("czsx") + "/"
					+ params.get("tzed") + "/" + params.get("sqrq") + "/"
					+ params.get("cssqrq") + "/" + params.get("oldprice") + "/"
					+ params.get("newprice") + "/" + params.get("sxrq") + "/"
					+ params.get("sxbj") + "/" + params.get("klx") + "/"
					+ params.get("meterid");
		}

		// The request body is params plus CardData, the hex image of the card as last read.
		params.put("CardData", chip.getRegisters());
		// For type 7 the body also carries a random GUID and socket_url, and a CPUSocket is
		// started with the same params text before the HTTP post.
		if (chip.chipName == 7) {
			params.put("GUID", uuid);
			params.put("socket_url", getSocketUrl());

			CPUSocket socket = new CPUSocket(params.toString());
			socket.start();
		}

		HttpPost httpPost = new HttpPost(url);

		// All spaces, tabs and line breaks are removed from the JSON text, including any inside
		// values, before it is encrypted with the current encryType and encryKey.
		String data = params.toString().replace("\n", "").replace("\r", "")
				.replace(" ", "").replace("\t", "");

		httpPost.setEntity(new StringEntity(EncryUtil.encry(data, encryType,
				encryKey), "UTF8"));

		HttpClient hc = CommUtil.getCardServiceHttpClient();

		JSONObject obj = null;

		HttpResponse response = hc.execute(httpPost);

		// Only status 200 goes on. The body is decrypted with the same settings and checked in
		// order: a non-null Exception means ERROR_CLOUD_ERROR, a non-null Err means ERROR_NETWORK,
		// and a null CscKmm means ERROR_CLOUD_ERROR.
		if (response.getStatusLine().getStatusCode() != 200) {
			return getWriteErrMsg(ERROR_NETWORK);
		}

		String result = EntityUtils.toString(response.getEntity(), "UTF8");

		obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));

		if (!obj.isNull("Exception")) {
			CardAgent.log("CloudWrite notNull Exception");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		if (!obj.isNull("Err")) {
			CardAgent.log("CloudWrite notNull Error");
			return getWriteErrMsg(ERROR_NETWORK);
		}
		if (obj.isNull("CscKmm")) {
			CardAgent.log("CloudWrite Null CscKmm");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}

		// Type 7 ends here with the returned Kmm; this method writes nothing to that card.
		if (chip.chipName == 7) {
			return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
		}

		// Types 0 and 8 keep the password fetched before the post; every other type takes the
		// CscKmm from this reply as the password for the steps below.
		if (chip.chipName != 8 && chip.chipName != 0) {
			chip.secret = chip.removeDuplicatePass(obj.getString("CscKmm"));
		}

		// newSecret is what needChangePwd and getNewPwd examine after the data write.
		chip.newSecret = obj.getString("WscKmm");
		String akmm = obj.getString("Kmm");

		// Types 6, 11, 8 and 10 return from their own write steps, so the verify, fragment write
		// and password change below do not run for them.
		if (chip.chipName == 6) {
			return writeWX1608(obj, chip);
		}

		if (chip.chipName == 11) {
			return writear153(obj, chip);
		}

		if (chip.chipName == 8) {
			return writeM1card(obj, chip);
		}

		if (chip.chipName == 10) {
			return writeM1CardTT(obj, chip);
		}

		String Kdata = obj.getString("Kdata");

		// Types 2 and 3 get the capped plain write at offset 0, with no password, as in
		// sellA10Card.
		if (chip.chipName == 3 || chip.chipName == 2) {

			boolean r = false;
			if (Kdata.length() / 2 >= chip.buf.length) {
				r = this.reader.write(chip, 0, 0, chip.buf.length,
						HexDump.hexStringToByteArray(Kdata.substring(0,
								chip.buf.length * 2)), null);
			} else {
				r = this.reader.write(chip, 0, 0, Kdata.length() / 2,
						HexDump.hexStringToByteArray(Kdata), null);
			}
			if (!r) {
				CardAgent.log("Write Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			}

			return getWriteErrMsg(ERROR_NOERROR, akmm);
		}

		// chip.secret must be a hex string, since it is converted to bytes for the verify.
		boolean ret = this.reader.verifyPwd(chip, 0,
				HexDump.hexStringToByteArray(chip.secret));
		if (!ret) {
			return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
		}

		String hexToWrite = obj.getString("Kdata");
		String hexOnCard = chip.getRegisters();

		// 获取数据片段
		ArrayList<Fragment> segments = FragmentUtil.FindFragment(hexToWrite, hexOnCard);
		for (Fragment f : segments) {
			boolean r = this.reader.write(
					chip,
					0,
					f.offset,
					f.length,
					HexDump.hexStringToByteArray(hexToWrite.substring(
							f.offset * 2, (f.offset + f.length) * 2)), null);
			if (!r) {
				CardAgent.log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			} else {
				CardAgent.log("Write Data Success");
			}

		}

		// Only types 0 and 1 can change password here. A failed change is reported as
		// ERROR_PWD_CHANGE_FAIL even though the data is already written.
		if (needChangePwd(chip)) {
			ret = this.reader.changePwd(chip, 0, null,
					HexDump.hexStringToByteArray(getNewPwd(chip)));

			if (!ret) {
				CardAgent.log("ChangePwd Fail");
				return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
			}
		}
		CardAgent.log("Write Card Success");
		return getWriteErrMsg(ERROR_NOERROR, akmm);

	}

	/**
	 * Type-0 sale: the password comes from ReadCard with opid 0, the card is re-read with it, and
	 * the WriteGasCard post follows.
	 */
	private String sell102(Chip chip, JSONObject params) throws Exception {
		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = get102Pass(chip, 0, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}

		chip.secret = pass;
		boolean ret = this.reader.read(chip);
		if (!ret) {
			CardAgent.log("Write Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}
		return sell(chip, params);

	}

	/**
	 * A type-11 sale always fetches a fresh password with opid 0, whereas read fetches one only
	 * when secret is still null.
	 */
	private String sell153(Chip chip, JSONObject params) throws Exception {
		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = get153RdPwd(chip, 0, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}

		chip.secret = pass;
		boolean ret = this.reader.read(chip);
		if (!ret) {
			CardAgent.log("Write Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		return sell(chip, params);
	}

	/**
	 * Writes areas 0, 1 and 2 of a type-11 card after a single verify with the first entry of the
	 * |-separated password list. Kdata and the registers are split on | with empty fields kept,
	 * and area i is taken from index i+2, so both need at least five fields.
	 */
	private String writear153(JSONObject obj, Chip chip) throws Exception {
		String[] writeDatas = obj.getString("Kdata").toUpperCase().split("\\|", -1);
		String[] cardDatas = chip.getRegisters().split("\\|", -1);
		String[] secrets = chip.secret.split("\\|");

		// 验证密码后写入各区
		String secret = get1608AreaWritePwd(0, secrets);
		boolean ret = this.reader.verifyPwd(chip, 0, HexDump.hexStringToByteArray(secret));
		if (!ret) {
			return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
		}
		for (int i = 0; i < 3; i++) {
			String hexToWrite = writeDatas[i + 2];
			String hexOnCard = cardDatas[i + 2];
			ArrayList<Fragment> segments = FragmentUtil.FindFragment(hexToWrite, hexOnCard);

			for (Fragment f : segments) {
				boolean r = this.reader.write(chip, i, f.offset, f.length,
						HexDump.hexStringToByteArray(hexToWrite.substring(f.offset * 2, (f.offset + f.length) * 2)), null);
				if (!r) {
					CardAgent.log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					CardAgent.log("Write Data Success");
				}
			}
		}

		CardAgent.log("Write Card Success");
		return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
	}

	/**
	 * Area passwords sit at even indexes of the list, so area n uses entry 2n. For a|b|c|d, area 1
	 * gives c and area 2 gives an empty string, because index 4 is past the last entry. The list
	 * was split without a limit, so trailing empty entries were already dropped.
	 */
	private static String get1608AreaWritePwd(int area, String[] pwd) {
		if (area * 2 > pwd.length - 1) {
			return "";
		}
		return pwd[area * 2];
	}

	private String writeWX1608(JSONObject obj, Chip chip) throws Exception {
		String[] writeDatas = obj.getString("Kdata").toUpperCase().split("\\|", -1);
		String[] cardDatas = chip.getRegisters().split("\\|", -1);
		String[] secrets = chip.secret.split("\\|");

		// Areas are written from 7 down to 0. Kdata and the card registers are split on "|", with
		// each area's data at index area+2, so both need at least 10 fields; empty last areas
		// are kept as empty fields.
		for (int i = 7; i >= 0; i--) {

			String hexToWrite = writeDatas[i + 2];
			String hexOnCard = cardDatas[i + 2];
			// An area is skipped when its new data, its current data or its password is empty, so
			// areas beyond the password list are left untouched.
			String secret = get1608AreaWritePwd(i, secrets);

			if ((hexToWrite.equals("") || hexOnCard.equals("") || secret.equals(""))) {
				continue;
			}

			ArrayList<Fragment> segments = FragmentUtil.FindFragment(hexToWrite, hexOnCard);

			for (Fragment f : segments) {
				// Each fragment write carries the area password after removeDuplicatePass, in
				// place of a single verify before the writes.
				boolean r = this.reader.write(
						chip,
						i,
						f.offset,
						f.length,
						HexDump.hexStringToByteArray(hexToWrite.substring(f.offset * 2, (f.offset + f.length) * 2)),
						HexDump.hexStringToByteArray(chip.removeDuplicatePass(secret)));
				if (!r) {
					CardAgent.log("Write Data Error");
					return getWriteErrMsg(ERROR_WRITE_CARD);
				} else {
					CardAgent.log("Write Data Success");
				}

			}
		}

		CardAgent.log("Write Card Success");
		return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
	}

	/**
	 * Asks ReadCard for the area-2 password with operatetype 1. cardinfo has 11 |-separated
	 * fields: the first 128 bytes read, a fixed hex constant, seven empty fields, the data read
	 * from offset 128, and 00. Counting area i at index i+2, as writeWX1608 does, that data sits
	 * in the area-7 slot. Any failure sets chip.state and returns null.
	 */
	private String get1608PassArea2(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;

			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\" : \"" + "6" + "\",\"operatetype\":"
					+ "\"1" + "\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 128) + "|"
					+ "23272b2f33373b3f" + "|" + "|" + "|" + "|" + "|" + "|"
					+ "|" + "|" + chip.bytes2HexStr(128, 128 * 2) + "|"
					+ "00" + "\",\"opid\":\"" + opid + "\", \"AREA\":\"" + AREA
					+ "\", \"Wsckmm\":\"f0f0\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Get1608PassArea2 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.isNull("CscKmm")) {
				CardAgent.log("Get1608PassArea2 Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return obj.getString("CscKmm");

		} catch (Exception e) {
			CardAgent.log("Get1608PassArea2 Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Asks ReadCard for the area-7 password with operatetype 0, sending the first 128 bytes, the
	 * same constant, eight empty fields and 00. Unlike the area-2 request, the returned CscKmm is
	 * passed through EncryUtil.decry a second time before use.
	 */
	private String get1608PassArea7(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;

			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\" : \"" + "6" + "\",\"operatetype\":"
					+ "\"0" + "\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 128) + "|"
					+ "23272b2f33373b3f" + "|" + "|" + "|" + "|" + "|" + "|"
					+ "|" + "|" + "|" + "00" + "\",\"opid\":\"" + opid
					+ "\", \"AREA\":\"" + AREA + "\", \"Wsckmm\":\"f0f0\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Get1608PassArea7 NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.isNull("CscKmm")) {
				CardAgent.log("Get1608PassArea7 Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return EncryUtil.decry(obj.getString("CscKmm"), encryType, encryKey);

		} catch (Exception e) {
			CardAgent.log("Get1608PassArea7 Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Posts the sale to WriteGasCard and writes the reply to the card. The URL takes one of
	 * several shapes: 21 path segments ending in psuserid and pscirclenumber when both keys exist;
	 * for ulen 25, the 25-segment list also used by issue; for ulen 0, the bare endpoint; and with
	 * ulen absent or 18, 18 segments from factory to sxbj.
	 */
	private String sell(Chip chip, JSONObject params) throws Exception {
		String url = this.cloudUrl;
		String uuid = UUID.randomUUID().toString();

		if (params.has("psuserid") && params.has("pscirclenumber")) {
			url = url
					+ "WriteGasCard"
					+ "/"
					+ params.get("factory")
					+ "/"
					+ params.get("kmm")
					+ "/"
					+ params.get("kh")
					+ "/"
					+ params.get("dqdm")
					+ "/"
					+ params.get("ql")
					+ "/"
					+ params.get("money")
					+ "/"
					+ params.get("csql")
					+ "/"
					+ params.get("ccsql")
					+ "/"
					+ params.get("cs")
					+ "/"
					+ params.get("ljgql")
					+ "/"
					+ params.get("bjql")
					+ "/"
					+ params.get("czsx")
					+ "/"
					+ params.get("tzed")
					+ "/"
					+ params.get("sqrq")
					+ "/"
					+ params.get("cssqrq")
					+ "/"
					+ params.get("oldprice")
					+ "/"
					+ params.get("newprice")
					+ "/" + params.get("sxrq") + "/" + params.get("sxbj") + "/"
					+ params.get("psuserid") + "/"
					+ params.get("pscirclenumber");
		} else if (params.has("ulen") && params.getInt("ulen") != 18) {
			if (params.getInt("ulen") == 25) {
				url = url
						+ "WriteGasCard"
						+ "/"
						+ params.get("factory")
						+ "/"
						+ params.get("kmm")
						+ "/"
						+ params.get("kzt")
						+ "/"
						+ params.get("kh")
						+ "/"
						+ params.get("dqdm")
						+ "/"
						+ params.get("yhh")
						+ "/"
						+ params.get("tm")
						+ "/"
						+ params.get("ql")
						+ "/"
						+ params.get("csql")
						+ "/"
						+ params.get("ccsql")
						+ "/"
						+ params.get("cs")
						+ "/"
						+ params.get("ljgql")
						+ "/"
						+ params.get("bkcs")
						+ "/"
						+ params.get("ljyql")
						+ "/"
						+ params.get("bjql")
						+ "/"
						+ params.get("czsx")
						+ "/"
						+ params.get("tzed")
						+ "/"
						+ params.get("sqrq")
						+ "/"
						+ params.get("cssqrq")
						+ "/"
						+ params.get("oldprice")
						+ "/"
						+ params.get("newprice")
						+ "/"
						+ params.get("sxrq")
						+ "/"
						+ params.get("sxbj")
						+ "/"
						+ params.get("klx")
						+ "/"
						+ params.get("meterid");
			} else if (params.getInt("ulen") == 0) {
				url += "WriteGasCard";
			}
		} else {
			url = url + "WriteGasCard" + "/"
					+ params.get("factory") + "/" + params.get("kmm") + "/"
					+ params.get("kh") + "/" + params.get("dqdm") + "/"
					+ params.get("ql") + "/" + params.get("csql") + "/"
					+ params.get("ccsql") + "/" + params.get("cs") + "/"
					+ params.get("ljgql") + "/" + params.get("bjql") + "/"
					+ params.get("czsx") + "/" + params.get("tzed") + "/"
					+ params.get("sqrq") + "/" + params.get("cssqrq") + "/"
					+ params.get("oldprice") + "/" + params.get("newprice")
					+ "/" + params.get("sxrq") + "/" + params.get("sxbj");
		}

		log("Cloud Params Length:"
				+ (params.has("ulen") ? params.getInt("ulen") : 0));

		// The posting, reply checks and password handling below follow issue; this method also
		// dispatches type 1001 and gives type 4 the plain write.
		params.put("CardData", chip.getRegisters());

		if (chip.chipName == 7) {
			params.put("GUID", uuid);
			params.put("socket_url", getSocketUrl());

			CPUSocket socket = new CPUSocket(params.toString());
			socket.start();
		}

		HttpPost httpPost = new HttpPost(url);

		String data = params.toString().replace("\n", "").replace("\r", "")
				.replace(" ", "").replace("\t", "");

		httpPost.setEntity(new StringEntity(EncryUtil.encry(data, encryType,
				encryKey), "UTF8"));

		HttpClient hc = CommUtil.getCardServiceHttpClient();

		JSONObject obj = null;

		HttpResponse response = hc.execute(httpPost);

		if (response.getStatusLine().getStatusCode() != 200) {
			return getWriteErrMsg(ERROR_NETWORK);
		}

		String result = EntityUtils.toString(response.getEntity(), "UTF8");

		obj = new JSONObject(EncryUtil.decry(result, encryType, encryKey));

		if (!obj.isNull("Exception")) {
			CardAgent.log("CloudWrite notNull Exception");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}
		if (!obj.isNull("Err")) {
			CardAgent.log("CloudWrite notNull Error");
			return getWriteErrMsg(ERROR_NETWORK);
		}
		if (obj.isNull("CscKmm")) {
			CardAgent.log("CloudWrite Null CscKmm");
			return getWriteErrMsg(ERROR_CLOUD_ERROR);
		}

		if (chip.chipName == 7) {
			return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
		}

		if (chip.chipName != 8 && chip.chipName != 0) {
			chip.secret = chip.removeDuplicatePass(obj.getString("CscKmm"));
		}

		chip.newSecret = obj.getString("WscKmm");
		String akmm = obj.getString("Kmm");

		if (chip.chipName == 6) {
			return writeWX1608(obj, chip);
		}

		if (chip.chipName == 11) {
			return writear153(obj, chip);
		}

		if (chip.chipName == 1001) {
			return write5557(obj, chip);
		}

		if (chip.chipName == 8) {
			return writeM1card(obj, chip);
		}

		if (chip.chipName == 10) {
			return writeM1CardTT(obj, chip);
		}

		String Kdata = obj.getString("Kdata");

		if (chip.chipName == 3 || chip.chipName == 2
				|| chip.chipName == 4) {
			boolean r = false;
			if (Kdata.length() / 2 >= chip.buf.length) {
				r = this.reader.write(chip, 0, 0, chip.buf.length,
						HexDump.hexStringToByteArray(Kdata.substring(0,
								chip.buf.length * 2)), null);
			} else {
				r = this.reader.write(chip, 0, 0, Kdata.length() / 2,
						HexDump.hexStringToByteArray(Kdata), null);
			}
			if (!r) {
				CardAgent.log("Write Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			}
			return getWriteErrMsg(ERROR_NOERROR, akmm);
		}

		boolean ret = this.reader.verifyPwd(chip, 0,
				HexDump.hexStringToByteArray(chip.secret));
		if (!ret) {
			return getWriteErrMsg(ERROR_PWD_VERIFY_FAIL);
		}

		String hexToWrite = obj.getString("Kdata");
		String hexOnCard = chip.getRegisters();

		ArrayList<Fragment> segments = FragmentUtil.FindFragment(hexToWrite,
				hexOnCard);
		// Here each fragment supplies its own hex text instead of a slice cut from Kdata.
		for (Fragment f : segments) {
			boolean r = this.reader.write(chip, 0, f.offset, f.length,
					HexDump.hexStringToByteArray(f.hexString), null);
			if (!r) {
				CardAgent.log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			} else {
				CardAgent.log("Write Data Success");
			}
		}

		if (needChangePwd(chip)) {
			ret = this.reader.changePwd(chip, 0, null,
					HexDump.hexStringToByteArray(getNewPwd(chip)));
			if (!ret) {
				CardAgent.log("ChangePwd Fail");
				return getWriteErrMsg(ERROR_PWD_CHANGE_FAIL);
			}
		}
		CardAgent.log("Write Card Success");
		return getWriteErrMsg(ERROR_NOERROR, akmm);

	}

	/**
	 * 写5557卡
	 * @param obj
	 * @param chip
	 * @return
	 * @throws Exception
	 */
	private String write5557(JSONObject obj, Chip chip) throws Exception {
		// Kdata is read in 8-character (4-byte) slices, with slice i going to block i, so it must
		// hold at least 64 hex characters.
		String writeDatas = obj.getString("Kdata").toUpperCase(); // 写卡内容

		obj.getString("CscKmm").toUpperCase();
		// Only whole 8-character candidates are tried, so a 20-character secret gives two tries
		// and its last 4 characters are ignored.
		int passlength = chip.secret.length();
		// 逐个尝试每段8位密码，写成功的即为卡密码
		for (int i = 0; i < (passlength / 8); i++) {
			String hex = writeDatas.substring(8, 8 + 8);
			String password = chip.secret.substring(i * 8, i * 8 + 8);
			boolean ret = this.reader.write(chip, 1, 0, 4,
					HexDump.hexStringToByteArray(hex),
					HexDump.hexStringToByteArray(password));

			if (ret) {
				chip.secret = password;
				break;
			}
		}

		// Blocks 1 to 7 are then written with the chosen password; block 1 gets the same data a
		// second time.
		for (int i = 1; i <= 7; i++) {
			String hexToWrite = writeDatas.substring(8 * i, 8 * (i + 1));
			boolean r = this.reader.write(chip, i, 0, 4,
					HexDump.hexStringToByteArray(hexToWrite),
					HexDump.hexStringToByteArray(chip.secret));
			if (!r) {
				CardAgent.log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			} else {
				CardAgent.log("Write Data Success");
			}
		}

		CardAgent.log("Write Card Success");
		return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
	}

	/**
	 * Type 1 uses the first 6 characters, type 0 the first 4, and other types the whole string.
	 * needChangePwd runs first and has already checked those lengths.
	 */
	private String getNewPwd(Chip chip) {
		if (chip.chipName == 1) {
			return chip.newSecret.substring(0, 6);
		} else if (chip.chipName == 0) {
			return chip.newSecret.substring(0, 4);
		}
		return chip.newSecret;
	}

	/**
	 * Only types 0 and 1 ever change password. A null, empty or nn value never does; type 1 needs
	 * at least 6 characters not starting with 000000; type 0 needs at least 4 characters, not
	 * starting with 0000 and different from the current secret. For example, newSecret 1234ABCD on
	 * type 0 with secret 1234 gives false.
	 */
	private boolean needChangePwd(Chip chip) {
		if (chip.newSecret == null || chip.newSecret.equals("")
				|| chip.newSecret.equals("nn")) {
			return false;
		}

		if (chip.chipName == 1) {
			return chip.newSecret.length() >= 6
					&& !chip.newSecret.startsWith("000000");
		} else if (chip.chipName == 0) {
			return chip.newSecret.length() >= 4
					&& !chip.newSecret.startsWith("0000")
					&& !chip.newSecret.substring(0, 4).equals(chip.secret);
		}

		return false;
	}

	private String getWriteErrMsg(int errCode) {
		return getWriteErrMsg(errCode, null);
	}

	/**
	 * Ends a write: logs the code, logs out of the LD device, and uploads the log through postlog2
	 * in A10 mode or postlog otherwise. On success msg is an object with Err and Exception null
	 * and Kmm set to kmm, so a null kmm becomes the text null; on failure Err and Exception both
	 * hold the mapped message.
	 */
	private String getWriteErrMsg(int errCode, String kmm) {
		log("errCode  = " + errCode);

		if (AFApplication.card.getReader() instanceof LDNativeReader) {
			LDDevice.logout();
		}

		if (errCode == ERROR_NOERROR) {
			log("Write finish");

			if (isA10) {
				postlog2();
			} else {
				postlog();
			}
			return "{\"code\":200, \"msg\":" + "{\"Err\":null"
					+ ",\"Exception\":null" + ",\"Kmm\":\"" + kmm + "\"}"
					+ "}";
		}
		String json = "{\"code\":500, \"msg\":" + "{\"Err\":\"";

		String msg = "未知错误！";
		if (errorMap.containsKey(errCode)) {
			msg = errorMap.get(errCode);
		}

		json += msg + "\"";
		json += ",\"Exception\":" + "\"" + msg + "\"";

		json += "}}";
		log("Write finish");

		if (isA10) {
			postlog2();
		} else {
			postlog();
		}

		return json;
	}

	public String getReadErrMsg(int errCode) {
		return getReadErrMsg(errCode, null);
	}

	/**
	 * Success puts result unquoted as msg, so result must already be JSON text; failure puts the
	 * message in as a plain string. Like the write variant, it logs out of the LD device and
	 * uploads the log, but it does not log the code itself.
	 */
	public String getReadErrMsg(int errCode, String result) {

		if (AFApplication.card.getReader() instanceof LDNativeReader) {
			LDDevice.logout();
		}

		if (errCode == ERROR_NOERROR) {
			log("Read finish");
			if (isA10) {
				postlog2();
			} else {
				postlog();
			}
			return "{\"code\":200, \"msg\":" + result + "}";
		}
		String json = "{\"code\":500, \"msg\":";

		if (errorMap.containsKey(errCode)) {
			json += "\"" + errorMap.get(errCode) + "\"}";
		} else {
			json += "\"未知错误！\"}";
		}

		log("Read finish");
		if (isA10) {
			postlog2();
		} else {
			postlog();
		}
		return json;
	}

	/**
	 * Type-0 password from ReadCard with operatetype 0, where cardinfo is the first 177 bytes
	 * read; the reply's CscKmm goes through removeDuplicatePass.
	 */
	private String get102Pass(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;
			boolean flag = false;

			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\" : \""
					+ "0"
					+ "\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 177) 
					+ "\",\"opid\":\"" + opid + "\"" + ", \"AREA\":\""
					+ AREA + "\", \"Wsckmm\":\"f0f0\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Get102Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			 if (flag) {
				 return chip.removeDuplicatePass(obj.getString("checkPassword"));
			 } else {
				if (obj.isNull("CscKmm")) {
					CardAgent.log("Get102Pass Null CscKmm");
					chip.state = ERROR_CLOUD_ERROR;
					return null;
				}
				return chip.removeDuplicatePass(obj.getString("CscKmm"));
			 }
		} catch (Exception e) {
			CardAgent.log("Get102Pass Error:" + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Variant that sends only the first 22 bytes and no AREA.
	 */
	private String get102Pass2(Chip chip, int opid) {
		try {
			chip.state = 0;
			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\" : \""
					+ "0"
					+ "\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 22) + "\",\"opid\":\"" + opid
					+ "\", \"Wsckmm\":\"f0f0\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Get102Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			// 云端未返回密码时使用默认密码
			if (obj.isNull("CscKmm")) {
				obj.put("CscKmm", "f0f0");
			}
			return chip.removeDuplicatePass(obj.getString("CscKmm"));

		} catch (Exception e) {
			CardAgent.log("Get102Pass Error:" + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * A10 type-0 password request. The query is placed in the URL by parseUrl, cardReading is the
	 * whole register image, and cpuId is a fresh random UUID. Each of the six copied fields must
	 * exist in jsonObject, or the JSONException ends as ERROR_NETWORK; a false result gives
	 * ERROR_CLOUD_ERROR.
	 */
	private String get102Pass(Chip chip, JSONObject jsonObject) {
		chip.state = 0;
		try {

			String url = cloudUrl + "atm/anonymous/getInfoNet";
			JSONObject query = new JSONObject();
			query.put("ipAddress", jsonObject.getString("ipAddress"));
			query.put("macAddress", jsonObject.getString("macAddress"));
			query.put("terminalCode", jsonObject.getString("terminalCode"));
			query.put("orgUnitId", jsonObject.getString("orgUnitId"));
			query.put("mdmCode", jsonObject.getString("mdmCode"));
			query.put("parsingStyle", "2");
			query.put("cardType", "0");
			query.put("operateType", "0");
			query.put("cardReading", chip.getRegisters());
			query.put("machineCode", jsonObject.getString("machineCode"));
			query.put("selfManufacture", "TALDALIN");
			query.put("cpuId", UUID.randomUUID().toString());
			url = parseUrl(url, query);

			String result = OkhttpUtil.post(url, "", "");

			log("Get102Pass result received");
			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.getBoolean("result")) {
				token = obj.getJSONObject("data").getString("token");
				return chip.removeDuplicatePass(obj.getJSONObject("data")
						.getString("checkPassword"));
			} else {
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
		} catch (Exception e) {
			CardAgent.log("Get102Pass Error:" + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Final read post. CardType is the chipName, and operatetype is 2 for types 0 and 6 and 1
	 * otherwise. The body is assembled by string concatenation, so AREA and the registers must not
	 * contain quotes. Returns the decrypted reply as text, or null on a non-200 status, a non-null
	 * Err or Exception, or any exception.
	 */
	private String cloudRead(Chip chip, String AREA) {
		try {
			HttpPost httpPost = null;
			String body = "";
			String cpuId = UUID.randomUUID().toString();

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\":\""
					+ chip.chipName
					+ "\",\"operatetype\":\""
					+ ((chip.chipName == 0 || chip.chipName == 6) ? "2"
							: "1")
					+ "\",\"cardinfo\":\""
					+ chip.getRegisters()
					+ "\",\"opid\":\"1\""
					+ ", \"AREA\":\"" + AREA + "\"";
			if (0 == chip.chipName) {
				body += ", \"Wsckmm\":\"f0f0\"";
			}
			if (chip.chipName == 7) {
				body += ",\"GUID\" :\"" + cpuId + "\"";
				body += ",\"socket_url\" :\"" + this.getSocketUrl() + "\"";
			}

			body += "}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			// For type 7 the CPUSocket gets the unencrypted body and is started before the HTTP
			// call.
			if (chip.chipName == 7) {
				CPUSocket socket = new CPUSocket(body);
				socket.start();
			}

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("CloudRead NetError "
						+ response.getStatusLine().getStatusCode());
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));
			if (!obj.isNull("Err")) {
				CardAgent.log("CloudRead notNull Error");
				return null;
			}

			if (!obj.isNull("Exception")) {
				CardAgent.log("CloudRead notNull Exception");
				return null;
			}

			return obj.toString();

		} catch (Exception e) {
			CardAgent.log("CloudRead Exception");
			return null;
		}

	}

	/**
	 * Runs the same password-then-reread steps as read for types 0 and 6, using the getInfoNet
	 * helpers with jsonObject; other types go straight to A10CloudRead.
	 */
	private String A10Read(Chip chip, JSONObject jsonObject) {
		log("A10 read card begin");

		if (chip.chipName == 0) {
			String pass = get102Pass(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret = pass;

			boolean ret = this.reader.read(chip);
			if (!ret) {
				CardAgent.log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
		}

		if (chip.chipName == 6) {
			String pass = get1608PassArea7(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret_1608 = pass;
			boolean ret = this.reader.read(chip);
			if (!ret) {
				CardAgent.log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}

			pass = get1608PassArea2(chip, jsonObject);
			if (chip.state != 0) {
				return getReadErrMsg(chip.state);
			}
			chip.secret = pass;

			ret = this.reader.read(chip);
			if (!ret) {
				CardAgent.log("Read Card Error");
				return getReadErrMsg(ERROR_READ_CARD);
			}
		}

		String result = A10CloudRead(chip, jsonObject);
		if (result == null) {
			return getReadErrMsg(ERROR_NETWORK);
		}
		return getReadErrMsg(ERROR_NOERROR, result);
	}

	/**
	 * Same cardReading layout as the ReadCard area-2 request, sent as operateType 1 through
	 * getInfoNet; it also stores the reply token.
	 */
	private String get1608PassArea2(Chip chip, JSONObject params) {
		try {
			chip.state = 0;

			String url = cloudUrl + "atm/anonymous/getInfoNet";
			JSONObject query = new JSONObject();
			query.put("ipAddress", params.getString("ipAddress"));
			query.put("macAddress", params.getString("macAddress"));
			query.put("terminalCode", params.getString("terminalCode"));
			query.put("orgUnitId", params.getString("orgUnitId"));
			query.put("mdmCode", params.getString("mdmCode"));
			query.put("parsingStyle", "2");
			query.put("cardType", "6");
			query.put("operateType", "1");
			query.put(
					"cardReading",
					chip.bytes2HexStr(0, 128) + "|" + "23272b2f33373b3f" + "|"
							+ "|" + "|" + "|" + "|" + "|" + "|" + "|"
							+ chip.bytes2HexStr(128, 128 * 2) + "|" + "00");

			query.put("machineCode", params.getString("machineCode"));
			query.put("selfManufacture", "TALDALIN");
			query.put("cpuId", UUID.randomUUID().toString());

			url = parseUrl(url, query);

			String result = OkhttpUtil.post(url, "", "");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.getBoolean("result")) {
				token = obj.getJSONObject("data").getString("token");
				return chip.removeDuplicatePass(obj.getJSONObject("data")
						.getString("checkPassword"));
			} else {
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
		} catch (Exception e) {
			CardAgent.log("Get1608PassArea2 Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Area-7 counterpart with operateType 0. It reads checkPassword but leaves token unchanged,
	 * and unlike its ReadCard twin it does not decrypt the password a second time.
	 */
	private String get1608PassArea7(Chip chip, JSONObject params) {
		try {
			chip.state = 0;

			String url = cloudUrl + "atm/anonymous/getInfoNet";
			JSONObject query = new JSONObject();
			query.put("ipAddress", params.getString("ipAddress"));
			query.put("macAddress", params.getString("macAddress"));
			query.put("terminalCode", params.getString("terminalCode"));
			query.put("orgUnitId", params.getString("orgUnitId"));
			query.put("mdmCode", params.getString("mdmCode"));
			query.put("parsingStyle", "2");
			query.put("cardType", "6");
			query.put("operateType", "0");
			query.put("cardReading", chip.bytes2HexStr(0, 128) + "|"
					+ "23272b2f33373b3f" + "|" + "|" + "|" + "|" + "|" + "|"
					+ "|" + "|" + "|" + "00");

			query.put("machineCode", params.getString("machineCode"));
			query.put("selfManufacture", "TALDALIN");
			query.put("cpuId", UUID.randomUUID().toString());

			url = parseUrl(url, query);

			String result = OkhttpUtil.post(url, "", "");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.getBoolean("result")) {
				return chip.removeDuplicatePass(obj.getJSONObject("data").getString(
						"checkPassword"));
			} else {

				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}

		} catch (Exception e) {
			CardAgent.log("Get1608PassArea7 Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Final A10 read with operateType 2. Null is returned only for an exception up to the
	 * decrypted reply; a false result comes back as the whole reply text, and A10Read then wraps
	 * it as code 200.
	 */
	private String A10CloudRead(Chip chip, JSONObject jsonObject) {
		String cpuId = UUID.randomUUID().toString();
		try {
			String url = cloudUrl + "atm/anonymous/getInfoNet";
			JSONObject query = new JSONObject();
			query.put("ipAddress", jsonObject.getString("ipAddress"));
			query.put("macAddress", jsonObject.getString("macAddress"));
			query.put("terminalCode", jsonObject.getString("terminalCode"));
			query.put("orgUnitId", jsonObject.getString("orgUnitId"));
			query.put("mdmCode", jsonObject.getString("mdmCode"));
			query.put("parsingStyle", "2");
			query.put("cardType", chip.chipName);
			query.put("operateType", "2");
			query.put("cardReading", chip.getRegisters());

			query.put("machineCode", jsonObject.getString("machineCode"));
			query.put("selfManufacture", "TALDALIN");
			query.put("cpuId", cpuId);

			url = parseUrl(url, query);

			String result = OkhttpUtil.post(url, "", "");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			log("" + obj);

			// On success the reply's data object is returned with CardData and cardType added.
			// When dllVersion contains GPM1, CardID and serialNumber both become characters 20 to
			// 35 of serialNumber (16 characters); otherwise CardID copies serialNumber. A missing
			// key or a serialNumber shorter than 36 characters returns obj as it stands, which may
			// already be the data object.
			try {
				if (obj.getBoolean("result")) {

					obj = obj.getJSONObject("data");
					obj.put("CardData", chip.getRegisters());
					obj.put("cardType", chip.chipName);

					if (obj.getString("dllVersion").contains("GPM1")) {

						obj.put("CardID",
								obj.getString("serialNumber").subSequence(20, 36));
						obj.put("serialNumber",
								obj.getString("serialNumber").subSequence(20, 36));

					} else {
						obj.put("CardID", obj.getString("serialNumber"));
					}

					return obj.toString();
				} else {
					return obj.toString();
				}
			} catch (Exception e) {
				return obj.toString();
			}

		} catch (Exception e) {
			CardAgent.log("CloudRead Exception " + e.getMessage());
			return null;
		}
	}

	/**
	 * 上传日志
	 */
	public static void postlog() {
		// The buffer is handed over and cleared before start, so entries appended after this point
		// go into the next upload.
		CardLog cl = new CardLog(logStr);
		logStr = "";
		cl.start();

	}

	/**
	 * Static, so it is shared by all instances: read and sell set it and clear it in finally, and
	 * the message builders read it to pick the upload route.
	 */
	private static boolean isA10 = false;

	/**
	 * 上传日志至配置中的 cc_base_url
	 */
	public static void postlog2() {

		// The target comes from cc_base_url in the hybrid context. If that lookup throws, the
		// buffer is kept and goes out with the next upload.
		try {
			JSONObject config = CommUtil.getHybridContext(PreludeActivity.context);
			String cc_base_url = config.getString("cc_base_url");

			CardLog cl = new CardLog(logStr, cc_base_url);
			logStr = "";
			cl.start();
		} catch (Exception e) {
			Log.e("CardAgent", "postlog2: ", e);
		}
	}

	/**
	 * Type-8 password from ReadCard, where cardinfo is four 16-byte slices at offsets 0, 16, 32
	 * and 48 joined by |. CscKmm is returned as sent, without removeDuplicatePass.
	 */
	private String getM1Pass(Chip chip, int opid, String AREA) {

		try {

			chip.state = 0;
			HttpPost httpPost = null;
			String body = "";

			httpPost = new HttpPost(this.cloudUrl + "ReadCard");

			body = "{\"CardType\" : \""
					+ "8"
					+ "\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(0, 16)
					+ "|"
					+ chip.bytes2HexStr(16, 16)
					+ "|"
					+ chip.bytes2HexStr(32, 16)
					+ "|"
					+ chip.bytes2HexStr(48, 16)
					+ "\",\"opid\":\""
					+ opid
					+ "\", \"AREA\":\""
					+ AREA
					+ "\", \"Wsckmm\":\"fffffffffffff\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Getm1Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));
			if (obj.isNull("CscKmm")) {
				CardAgent.log("Getm1Pass Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}
			return obj.getString("CscKmm");

		} catch (Exception e) {
			CardAgent.log("Getm1Pass Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}

	/**
	 * Fetches the type-8 password with opid 1, sets addid to 0x14 and re-reads, as read does,
	 * before the WriteGasCard post.
	 */
	private String sellM1card(Chip chip, JSONObject params) throws Exception {
		String Area = params.has("AREA") ? params.getString("AREA") : "";

		String pass = getM1Pass(chip, 1, Area);
		if (chip.state != 0) {
			return getWriteErrMsg(chip.state);
		}

		chip.secret = pass;
		chip.addid = 0x14;
		boolean r = this.reader.read(chip);
		if (!r) {
			CardAgent.log("Read Card Error");
			return getWriteErrMsg(ERROR_READ_CARD);
		}

		return sell(chip, params);
	}

	/**
	 * M1卡写卡
	 * @param obj
	 * @param chip
	 * @return
	 * @throws Exception
	 */
	private String writeM1card(JSONObject obj, Chip chip) throws Exception {

		// Each |-separated Kdata segment is written in order. For segment i, addid is 0x10+i,
		// keyoffset is 4 while i is below 4 and 5 from then on, and block is 3 for i of 3 or 7 and
		// 4 otherwise. For example, segment 5 uses addid 0x15, block 4 and keyoffset 5.
		String[] writeDatas = obj.getString("Kdata").toUpperCase()
				.split("\\|");// 写卡内容

		int i = 0;
		int block = 4;
		int keyoffset = 0;

		for (String f : writeDatas) {
			block = 4;
			if (i == 3 || i == 7) {
				block = 3;
			}
			if (i < 4) {
				chip.addid = 0x10 + i;
				keyoffset = 0x04;
			} else {
				chip.addid = 0x10 + i;
				keyoffset = 0x05;
			}
			boolean r = this.reader.write(chip, block, keyoffset, 0,
					HexDump.hexStringToByteArray(f), null);
			if (!r) {
				CardAgent.log("Write Data Error");
				return getWriteErrMsg(ERROR_WRITE_CARD);
			}
			i++;
			CardAgent.log("Write Data Success");
		}

		CardAgent.log("Write Card Success");

		return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
	}

	/**
	 * TT卡写卡
	 * @param obj
	 * @param chip
	 * @return
	 * @throws Exception
	 */
	private String writeM1CardTT(JSONObject obj, Chip chip) throws Exception {

		// The whole Kdata goes out in one write with block 1 and keyoffset 0, and no password is
		// verified first.
		String writeDatas = obj.getString("Kdata").toUpperCase();// 写卡内容

		int block = 1;
		int keyoffset = 0;

		boolean r = this.reader.write(chip, block, keyoffset, 0,
				HexDump.hexStringToByteArray(writeDatas), null);
		if (!r) {
			CardAgent.log("Write Data Error");
			return getWriteErrMsg(ERROR_WRITE_CARD);
		}

		CardAgent.log("Write Card Success");

		return getWriteErrMsg(ERROR_NOERROR, obj.getString("Kmm"));
	}

	/**
	 * 将参数拼接为请求地址的查询串
	 * @param url
	 * @param jsonObject
	 * @return
	 */
	public static String parseUrl(String url, JSONObject jsonObject) {
		// Joins keys in the JSONObject's iteration order as key=value pairs after ?, using each
		// value's toString. Only braces, double quotes and spaces are percent-encoded, after
		// joining, and other characters pass through unchanged; for example, key a with value x y
		// gives url?a=x%20y. A JSONException is logged and the URL built so far is returned.
		StringBuilder unescaped = new StringBuilder(url + "?");
		try {
			int i = 0;
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {

				String key = it.next();

				if (i == 0) {
					unescaped.append(key + "=" + jsonObject.get(key).toString());
					i++;
				} else {
					unescaped.append("&" + key + "=" + jsonObject.get(key).toString());
				}
			}
		} catch (JSONException e) {
			log("url 错误 " + e.getMessage());
		}

		String postUrl = unescaped.toString().replaceAll("\\{", "%7B").replaceAll("\"", "%22")
				.replaceAll(" ", "%20").replaceAll("\\}", "%7D");
		log("jsonObject url  = " + postUrl);

		return postUrl;
	}

	/**
	 * Type-11 password from ReadCard, where cardinfo is 64 bytes from offset 192 followed by three
	 * empty fields. CscKmm is returned unchanged.
	 */
	private String get153RdPwd(Chip chip, int opid, String AREA) {
		try {
			chip.state = 0;
			HttpPost httpPost = new HttpPost(this.cloudUrl + "ReadCard");
			String body = "{\"CardType\" : \""
					+ "11"
					+ "\",\"operatetype\":\"0\",\"cardinfo\" :\""
					+ chip.bytes2HexStr(192, 64) + "|" + "|" + "|"
					+ "\",\"opid\":\"" + opid + "\", \"AREA\":\"" + AREA
					+ "\", \"Wsckmm\":\"fffffffffffff\"}";

			httpPost.setEntity(new StringEntity(EncryUtil.encry(body,
					encryType, encryKey), "UTF8"));

			HttpClient hc = CommUtil.getCardServiceHttpClient();

			HttpResponse response = hc.execute(httpPost);

			if (response.getStatusLine().getStatusCode() != 200) {
				CardAgent.log("Getm1Pass NetError "
						+ response.getStatusLine().getStatusCode());
				chip.state = ERROR_NETWORK;
				return null;
			}

			String result = EntityUtils.toString(response.getEntity(), "UTF8");

			JSONObject obj = new JSONObject(EncryUtil.decry(result, encryType,
					encryKey));

			if (obj.isNull("CscKmm")) {
				CardAgent.log("Get153Pass Null CscKmm");
				chip.state = ERROR_CLOUD_ERROR;
				return null;
			}

			return obj.getString("CscKmm");

		} catch (Exception e) {
			CardAgent.log("Get153Pass Error " + e.getMessage());
			chip.state = ERROR_NETWORK;
			return null;
		}
	}
}
