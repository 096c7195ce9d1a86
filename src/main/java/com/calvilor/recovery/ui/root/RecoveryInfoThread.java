/*
 * Queries a remote service on a background thread for this device's recovery flashing data, then
 * announces the outcome as a broadcast. Each attempt clears the three support flags in
 * AppPreferences and posts the device's build properties and device id as Base64-encoded JSON. It
 * then decodes a Base64 JSON reply whose status picks a result code, storing flash data or an
 * error message along the way. Attempts repeat until the result is 100 or 150 or the retry budget
 * is spent; the download task is then cleared and the final result broadcast.
 */
package com.calvilor.recovery.ui.root;

import android.content.Intent;
import android.net.ParseException;
import android.util.Base64;

import com.calvilor.recovery.update.RecoveryInfo;
import com.calvilor.recovery.utils.AppPreferences;
import com.calvilor.recovery.utils.Util;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class RecoveryInfoThread extends Thread {

    final ServerConfigPage owner;
    /**
     * Retries left after the first attempt; starting from 3, the loop runs at most four times.
     */
    private int retryCount = 3;

    RecoveryInfoThread(ServerConfigPage owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int result;
        do {
            // The flags are cleared on every attempt, so MainMenuView's guarded probes will run
            // again on its next show.
            AppPreferences.setSupportMtkImei(owner.context, false);
            AppPreferences.setSupportSamsungEfs(owner.context, false);
            AppPreferences.setSupportPhone(owner.context, false);
            String serverUrl = Util.getSystemProperty("baiduromflash.url");
            // A missing or empty system property falls back to the built-in endpoint.
            if (serverUrl == null || serverUrl.length() <= 0) {
                serverUrl = "https://os.examplecorp.example/romflashservice/queryrecoveryinfo";
            }
            // Each attempt starts at 140, the value that remains whenever an exception is thrown.
            result = 140;
            HttpClient hc = null;
            try {
                String model = Util.readBuildProperty("ro.product.model");
                // Spaces are stripped from the model name before sending; for example, "Model X 2"
                // is sent as "ModelX2".
                model = model.replaceAll(" ", "");
                BasicHttpParams httpParams = new BasicHttpParams();
                // Connection setup may take 5000 milliseconds and each socket read 10000
                // milliseconds before a timeout, an IOException, ends the attempt.
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                hc = new DefaultHttpClient(httpParams);
                hc.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                hc.getParams().setParameter("http.protocol.element-charset", "UTF-8");
                hc.getParams().setParameter("http.protocol.content-charset", "UTF-8");
                hc.getParams().setParameter("http.protocol.expect-continue", Boolean.valueOf(false));
                HttpPost hp = new HttpPost(serverUrl);
                JSONObject json = new JSONObject();
                json.put("android_version", Util.readBuildProperty("ro.build.version.release"));
                json.put("model", model);
                json.put("device", Util.readBuildProperty("ro.product.device"));
                json.put("device_name", Util.readBuildProperty("ro.product.name"));
                json.put("channel_id", "examplecorp");
                json.put("unlocked", "1");
                json.put("query_type", "1");
                json.put("imei", Util.getDeviceId(owner.context));
                JSONObject requestJson = new JSONObject();
                requestJson.put("phone_info", json);
                // The request body is the Base64-encoded JSON document
                String reqBase64Str = Base64.encodeToString(requestJson.toString().getBytes(), Base64.DEFAULT);
                hp.setEntity(new StringEntity(reqBase64Str));
                HttpResponse resp = hc.execute(hp);
                // A non-200 reply ends the attempt with 140 and its body is never read.
                if (resp.getStatusLine().getStatusCode() == 200) {
                    String httpResultStr = EntityUtils.toString(resp.getEntity(), "UTF-8");
                    System.out.println("origin result is:" + httpResultStr);
                    // The reply is decoded the same way the request was encoded: Base64 text
                    // holding UTF-8 JSON.
                    String decodedResultStr = new String(Base64.decode(httpResultStr, Base64.DEFAULT), "utf-8");
                    JSONObject jsonFromServer = new JSONObject(decodedResultStr);
                    int status = jsonFromServer.getInt("status");
                    switch (status) {
                        case 0: {
                            // Status 0 with a successful save gives 150 when getNeedUnlock reports
                            // true and 100 otherwise. A failed save gives 140.
                            if (!RecoveryInfo.saveFromJson(owner.context, jsonFromServer.getJSONObject("flash_data"))) {
                                result = 140;
                            } else if (RecoveryInfo.getNeedUnlock(owner.context)) {
                                result = 150;
                            } else {
                                result = 100;
                            }
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                            result = 101;
                            break;
                        case 14: {
                            if (!RecoveryInfo.saveFromJson(owner.context, jsonFromServer.getJSONObject("flash_data"))) {
                                result = 140;
                            } else {
                                // After a successful save, status 14 gives 100 when
                                // isVersionRestricted accepts the reported phone_os_version and
                                // 130 otherwise.
                                result = Util.isVersionRestricted(jsonFromServer.optString("phone_os_version")) ? 100 : 130;
                            }
                            break;
                        }
                        case 15: {
                            result = 110;
                            // Statuses 15 and 16 store the server's message in AppPreferences and
                            // give 110 and 120 respectively.
                            AppPreferences.setFlashErrorMessage(owner.context, jsonFromServer.optString("message"));
                            break;
                        }
                        case 16: {
                            result = 120;
                            AppPreferences.setFlashErrorMessage(owner.context, jsonFromServer.optString("message"));
                            break;
                        }
                        default: {
                            result = 140;
                            break;
                        }
                    }
                } else {
                    result = 140;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (hc != null) {
                    // The client is shut down after every attempt, successful or not, so each
                    // retry builds a new one.
                    hc.getConnectionManager().shutdown();
                }
            }
            // Retry until the recovery info was stored or the retries are used up
        } while (this.retryCount-- > 0 && result != 150 && result != 100);
        ServerConfigPage.clearDownloadTask();
        Intent taskFinishIntent = new Intent("com.calvilor.recovery.download.config.result");
        taskFinishIntent.putExtra("com.calvilor.recovery.intent.result", result);
        owner.context.sendBroadcast(taskFinishIntent);
    }

}
