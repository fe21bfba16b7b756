// Part of the app's server stand-in (see PicShowServer): one command as received, its params decoded and its
// data inflated.
package serverstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceReq;
import com.tencent.qqpicshow.util.CompressUtil;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

class Call {
	final String cmd;
	/** The "a=1&b=2" params, URL-decoded. */
	final Map<String, String> params = new LinkedHashMap<>();
	final byte[] data;
	/** The signed-in sender, null for an anonymous command. */
	final String uin;
	final String qua;
	final String imei;

	Call(CommInterfaceReq req, String uin, String qua) {
		cmd = req.cmd;
		for (String kv : req.params.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		data = req.data != null && req.gzip != 0 ? CompressUtil.decompress(req.data) : req.data;
		this.uin = uin;
		this.qua = req.devinfo != null && req.devinfo.qua != null ? req.devinfo.qua : qua;
		imei = req.devinfo != null ? req.devinfo.imei : null;
	}

	String p(String key) {
		return params.get(key);
	}

	long l(String key) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
	}

	JsonObject json() {
		return JsonParser.parseString(new String(data, UTF_8)).getAsJsonObject();
	}
}
