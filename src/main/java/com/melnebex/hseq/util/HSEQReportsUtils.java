/*
 * Static helpers for report screens: they mark and validate form fields, build JSON request bodies
 * by hand for check, SJA/QRA and IA reports, and look up receivers and dropdown options from JSON
 * strings stored through SharedPreferencesHelper. Every list-building lookup puts a blank entry at
 * index 0, so list positions match spinners whose first row means "nothing chosen", and the index
 * lookups return positions in these padded lists or -1. No state is kept: the receiver, editor and
 * site JSON is parsed again on every call, and derived methods call the list builders each time.
 */
package com.melnebex.hseq.util;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melnebex.hseq.editor.HSEQEditorUtils;
import com.melnebex.hseq.editor.model.HSEQField;
import com.melnebex.hseq.editor.model.HSEQLabel;
import com.melnebex.hseq.editor.model.HSEQOption;
import com.melnebex.hseq.models.Check;
import com.melnebex.hseq.models.Checkpoint;
import com.melnebex.hseq.models.IA;
import com.melnebex.hseq.models.Mails;
import com.melnebex.hseq.models.Risk;
import com.melnebex.hseq.models.SJA;
import com.roscopeco.ormdroid.Entity;

import java.util.ArrayList;
import java.util.List;

import no.melnebex.utils.AppConfiguration;
import no.melnebex.utils.HSEQUtils;
import no.melnebex.utils.SharedPreferencesHelper;
import no.melnebex.utils.Utils;

public class HSEQReportsUtils {

	/**
	 * Wraps the current text in HTML and appends a red non-breaking space and asterisk; the text
	 * is turned into a plain String first, so existing spans are lost, and calling this twice adds
	 * a second asterisk.
	 */
	public static void setMandatory(TextView txt) {
		txt.setText(Html.fromHtml("<html>" + txt.getText()
				+ "<font color=red>&nbsp;*</font></html>"));
	}

	/**
	 * Returns true when the field counts as unfilled: an EditText that is empty after trimming, or
	 * a Spinner still at position 0, the blank row of the padded lists below. getClass() is
	 * compared exactly, so a subclass of either widget takes the last branch: it is logged and
	 * reported as filled.
	 */
	public static boolean badReportField(Object field) {
		if (field.getClass() == EditText.class) {
			if (((EditText) field).getText().toString().trim().length() == 0) {
				return true;
			} else {
				return false;
			}
		} else if (field.getClass() == Spinner.class) {
			if (((Spinner) field).getSelectedItemPosition() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			Log.w(HSEQReportsUtils.class.getName(),
					"Unable to validate field");
			return false;
		}
	}

	/**
	 * Splits on single spaces and joins the proper-cased parts with no separator, e.g. "near miSS"
	 * gives "NearMiss". A leading or doubled space yields an empty part, and toProperCase then
	 * throws from substring(0, 1).
	 */
	public static String toCamelCase(String s) {
		String[] parts = s.split(" ");
		String camelCaseString = "";
		for (String part : parts)
			camelCaseString = camelCaseString + toProperCase(part);
		return camelCaseString;
	}

	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "mIXED" gives "Mixed"; the
	 * input needs at least one character.
	 */
	static String toProperCase(String s) {
		return s.substring(0, 1).toUpperCase()
				+ s.substring(1).toLowerCase();
	}
	
	public static boolean hasSDCard() {
		// endsWith is true when the storage state is a suffix of MEDIA_MOUNTED, which covers the
		// plain mounted state; the read-only mounted state is not a suffix, so it gives false.
		if (Environment.MEDIA_MOUNTED.endsWith(Environment
				.getExternalStorageState()))
			return true;
		else
			return false;
	}
	
	/**
	 * Shows a long toast centred on screen, with its message enlarged to 23 when the toast has a
	 * view.
	 */
	public static void showToast(Context context, String msg){
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0,0);
		// Assumes the default toast view is a LinearLayout whose first child is the message
		// TextView. A toast with a custom view would fail these casts. Where text toasts have no
		// view, the message keeps its default size.
		LinearLayout toastLay = (LinearLayout) t.getView();
		if (toastLay != null) {
			TextView toastMsg = (TextView) toastLay.getChildAt(0);
			toastMsg.setTextSize(23);
		}
		t.show();
		
	}
	
	/**
	 * Produces a one-key object of the form {"uid":"<UID>"} from the configured UID; no field of
	 * the check is written.
	 */
	public static String getCheckJson(Check check, Context appContext) {
		final StringBuffer request = new StringBuffer();
		request.append("{");
		request.append("\"uid\":\"");
		request.append(AppConfiguration.UID);
		request.append("\"");
		request.append("}");
		return request.toString();
	}
	
	/**
	 * Builds the SJA body by appending text, so each value must keep its quotes and commas
	 * balanced; free-text values go through HSEQUtils.string2Json, while site and building are
	 * appended as they are. When isQRA() is true, several keys change: comments for main_task,
	 * qra_date for sja_date, and in subtasks process_step for title and potential_risks for
	 * potential_hazards.
	 */
	public static String getSJAJson(SJA sja, Context appContext) {
		final StringBuffer request = new StringBuffer();
		request.append("{");
		request.append("\"uid\":\"");
		request.append(AppConfiguration.UID);
		request.append("\",");
		request.append("\"project_name\":\"");
		request.append(HSEQUtils.string2Json(sja.getProjectName()));
		request.append("\",");
		request.append(sja.isQRA() ? "\"comments\":\""
				: "\"main_task\":\"");
		request.append(HSEQUtils.string2Json(sja.getMainTask()));
		request.append("\",");
		// The site and builder keys appear only when both configuration flags are set, and each
		// ends with a comma, so the location key that follows always has a preceding comma.
		if(AppConfiguration.CHECK_ENABLED && AppConfiguration.CHECK_CONNECTED_DROPDOWN){
			request.append("\"construction_site\":\"");
			request.append(sja.getSite());
			request.append("\",");
			request.append("\"builder\":\"");
			request.append(sja.getBuilding());
			request.append("\",");
		}
		request.append("\"location\":\"");
		request.append(HSEQUtils.string2Json(sja.getLocation()));
		request.append("\",");
		request.append("\"performed_by\":\"");
		request.append(HSEQUtils.string2Json(sja.getName()));
		request.append("\",");
		request.append("\"participants\":\"");
		// Newlines become <Br/> before escaping, and a null participant list is sent as an empty
		// string.
		request.append(HSEQUtils.string2Json( sja.getParti()!=null? sja.getParti().replaceAll("\n", "<Br/>"):""));
		request.append("\",");
		request.append("\"conclusion\":\"");
		request.append(HSEQUtils.string2Json(sja.getConclusion()!=null? sja.getConclusion().replaceAll("\n", "<Br/>"):""));
		request.append("\",");
		request.append("\"risk_acceptable\":\"");
		// Only getIsTotal() == 1 gives "Yes"; any other value, including 0, gives "No".
		request.append(sja.getIsTotal()==1?"Yes":"No");
		request.append("\",");
		request.append(sja.isQRA() ? "\"qra_date\":\""
				: "\"sja_date\":\"");
		request.append(Utils.getDBDateFormat(sja.getDate()));
		request.append("\",");
		// Status is always "Completed" and ends without a comma, so the subtasks block adds its
		// own leading comma.
		request.append("\"status\":\"");
		request.append("Completed");
		request.append("\"");
		// Risks belong to this SJA through its id; the subtasks key is left out entirely when the
		// query returns none.
		List rList = Entity.query(Risk.class).executeOrderBySort(sja.getId());
		if (rList.size() > 0) {
			request.append(",");
			request.append("\"subtasks\": [");
			for (int i = 0; i < rList.size();i++) {
				Risk r = (Risk) rList.get(i);
				// The first element opens with "{" and later ones with ",{", so the array never
				// has a leading or trailing comma.
				if (i == 0) {
					request.append("{");
				} else {
					request.append(",{");
				}
				request.append("\"uid\":\"");
				request.append(AppConfiguration.UID);
				request.append("\",");
				request.append(sja.isQRA() ? "\"process_step\":\""
						: "\"title\":\"");
				request.append(HSEQUtils.string2Json(r.getSubtask()));
				request.append("\",");
				request.append(sja.isQRA() ? "\"potential_risks\":\""
						: "\"potential_hazards\":\"");
				request.append(HSEQUtils.string2Json(r.getDesc()!=null? r.getDesc().replaceAll("\n", "<Br/>"):""));
				request.append("\",");
				request.append("\"action_need\":\"");
				request.append(HSEQUtils.string2Json(r.getWhichActions()!=null? r.getWhichActions().replaceAll("\n", "<Br/>"):""));
				request.append("\",");
				request.append("\"action_performed\":\"");
				// A value of 0 gives an empty string, 1 gives "Yes", and any other value gives
				// "No".
				request.append(r.getActionPerformed()==0?"":(r.getActionPerformed()==1?"Yes":"No"));
				request.append("\",");
				request.append("\"risk_value\":\"");
				// Risk levels 1, 2 and 3 become "green", "yellow" and "red"; any other number
				// gives an empty string. The new risk value below uses the same mapping.
				request.append(r.getRiskValue() == 1 ? "green" : (r.getRiskValue() == 2 ? "yellow" : (r.getRiskValue() == 3 ? "red"
						: "")));
				request.append("\",");
				request.append("\"new_risk_value\":\"");
				request.append(r.getNewRiskValue() == 1 ? "green" : (r
						.getNewRiskValue() == 2 ? "yellow" : (r
						.getNewRiskValue() == 3 ? "red" : "")));
				request.append("\",");
				request.append("\"comments\":\"");
				request.append(HSEQUtils.string2Json(r.getAttr1()!=null? r.getAttr1().replaceAll("\n", "<Br/>"):""));
				request.append("\",");
				request.append("\"task_order\":\"");
				// task_order is the zero-based loop position sent as text, so the third risk in
				// query order gets "2".
				request.append("" + i);
				request.append("\"");
				request.append("}");
			}
			request.append("]");
		}

		request.append("}");
		return request.toString();
	}
	
	/**
	 * Builds the IA body in the same appending style as the SJA body, with the status worked out
	 * from the checkpoint list and one array element per checkpoint in list order.
	 */
	public static String getIAJson(IA ia,List<Checkpoint> checkList, Context appContext) {
		final StringBuffer data = new StringBuffer();
		data.append("{");
		data.append("\"uid\":\"");
		data.append(AppConfiguration.UID);
		data.append("\",");
		// Receiver mail and setting id are sent only when auto mail is enabled, with a null value
		// sent as an empty string.
		if(AppConfiguration.AUTOMAIL_ENABLED){
			data.append("\"receiver_mail\":\"");
			data.append(ia.getEmailAddressReceiver()!=null? ia.getEmailAddressReceiver():"");
			data.append("\",");
			data.append("\"setting_id\":\"");
			data.append(ia.getSettingIdReceiver()!=null? ia.getSettingIdReceiver():"");
			data.append("\",");
		}
		data.append("\"company\":\"");
		data.append(HSEQUtils.string2Json(ia.getCompany()));
		data.append("\",");
		if(AppConfiguration.CHECK_ENABLED && AppConfiguration.CHECK_CONNECTED_DROPDOWN){
			data.append("\"construction_site\":\"");
			data.append(ia.getSite());
			data.append("\",");
			data.append("\"builder\":\"");
			data.append(ia.getBuilding());
			data.append("\",");
		}
		data.append("\"location\":\"");
		data.append(HSEQUtils.string2Json(ia.getLocation()));
		data.append("\",");
		data.append("\"performed_by\":\"");
		data.append(HSEQUtils.string2Json(ia.getName()));
		data.append("\",");
		data.append("\"participants\":\"");
		// Unlike the SJA body, participants and conclusion are not null-checked here; a null value
		// throws from replaceAll.
		data.append(HSEQUtils.string2Json(ia.getParti().replaceAll("\n", "<Br/>")));
		data.append("\",");
		data.append("\"conclusion\":\"");
		data.append(HSEQUtils.string2Json(ia.getConclusion().replaceAll("\n", "<Br/>")));
		data.append("\",");
		data.append("\"inspection\":\"");
		data.append(ia.getDbId());
		data.append("\",");
		data.append("\"ia_date\":\"");
		data.append(Utils.getDBDateFormat(ia.getDate()));
		data.append("\",");
		data.append("\"status\":\"");

		// The status is "In Progress" as soon as any checkpoint's value is 2, and "Completed"
		// otherwise, including when the list is empty.
		boolean completed = true;
		for (int i = 0; i < checkList.size(); i++) {
			Checkpoint cp = checkList.get(i);
			if (cp.getCheckpoint().intValue() == 2) {
				completed = false;
				break;
			}
		}
		data.append(completed ? "Completed" : "In Progress");

		data.append("\"");

		// The checkpoints array adds its own leading comma, so the object stays well formed with no
		// checkpoints.
		if (checkList.size() > 0) {

			data.append(",\"checkpoints\": [");

			Checkpoint cp2;
			for (int j = 0; j < checkList.size(); j++) {
				cp2 = checkList.get(j);

				if (j == 0) {
					data.append("{");
				} else {
					data.append(",{");
				}
				data.append("\"uid\":\"");
				data.append(AppConfiguration.UID);
				data.append("\",");
				data.append("\"cp_id\":\"");
				// cp_id is built with the + operator from the checkpoint's getDbId() and its
				// one-based list position j + 1.
				data.append(cp2.getDbId() + (j + 1));
				data.append("\",");
				data.append("\"cp_value\":\"");
				data.append(cp2.getCheckpointDBValue());
				data.append("\",");
				data.append("\"cause\":\"");
				// The parentheses add before the string is joined, so a checkpoint with value 2
				// and getCpIndex() 0 gets "cause1"; any other value sends an empty cause.
				data.append(cp2.getCheckpoint().intValue() == 2 ? "cause"
						+ (cp2.getCpIndex() + 1) : "");
				data.append("\",");
				data.append("\"comments\":\"");
				// A null comment is sent as an empty string; otherwise newlines become <Br/>
				// before escaping.
				data
				.append(cp2.getComment() != null ? HSEQUtils
						.string2Json(cp2.getComment().replaceAll("\n", "<Br/>"))
						: "");
				data.append("\"");
				data.append("}");
			}
			data.append("]");
		}

		data.append("}");
		return data.toString();
	}
	
	/**
	 * Returns Mails objects: a blank entry with empty email, setting id and full name at index 0,
	 * then one entry per element of the stored EMAILS_JSON array, in array order. A stored value
	 * that is not a JSON array makes getAsJsonArray throw.
	 */
	public static List getReceiverList(SharedPreferencesHelper sharedPreferencesHelper){
		String emailsJSON = sharedPreferencesHelper
				.getValue(SharedPreferencesHelper.EMAILS_JSON);
		List<Mails> receiversList = new ArrayList<Mails>();
		Mails initMail = new Mails();
		initMail.setEmail("");
		initMail.setSetting_id("");
		initMail.setFull_name("");
		receiversList.add(initMail);
		
		if(emailsJSON!=null && emailsJSON.length()>0){
			Gson gson = new Gson();
			JsonElement je = new JsonParser().parse(emailsJSON);
			JsonArray jsonArray = je.getAsJsonArray();
			if(jsonArray.size()>0){
				for(int k=0;k<jsonArray.size();k++){
					Mails mail = gson.fromJson(jsonArray.get(k), Mails.class);
					receiversList.add(mail);
				}
			}
			
		}
		return receiversList;
	}
	
	/**
	 * Parses the same stored array in the same order, so the name at index i belongs to the Mails
	 * at index i of getReceiverList; index 0 is "" in both lists.
	 */
	public static List getReceiverFullNameList(SharedPreferencesHelper sharedPreferencesHelper){
		String emailsJSON = sharedPreferencesHelper
				.getValue(SharedPreferencesHelper.EMAILS_JSON);
		List<String> receiverNames = new ArrayList<String>();
		receiverNames.add("");
		
		if(emailsJSON!=null && emailsJSON.length()>0){
			Gson gson = new Gson();
			JsonElement je = new JsonParser().parse(emailsJSON);
			JsonArray jsonArray = je.getAsJsonArray();
			if(jsonArray.size()>0){
				for(int k=0;k<jsonArray.size();k++){
					Mails mail = gson.fromJson(jsonArray.get(k), Mails.class);
					receiverNames.add(mail.getFull_name());
				}
			}
			
		}
		return receiverNames;
	}
	
	/**
	 * Returns the full name of the first receiver whose setting id matches, or "" when none does.
	 * An empty settingId matches the blank entry at index 0 and also gives "".
	 */
	public static String getFullNameBySettingId(String settingId, SharedPreferencesHelper sharedPreferencesHelper){
		String fullName = "";
		if(settingId == null || sharedPreferencesHelper==null) return fullName;
		List receivers = getReceiverList(sharedPreferencesHelper);
		
		for(int i=0;i<receivers.size();i++){
			if(settingId.equals(((Mails)receivers.get(i)).getSetting_id()))
				return ((Mails)receivers.get(i)).getFull_name();
		}
		
		return fullName;
	}
	
	/**
	 * Returns the position in the padded receiver list, so a match on the first stored receiver
	 * gives 1, an empty settingId gives 0, and no match gives -1.
	 */
	public static int getReceiverIndexBySettingId(String settingId, SharedPreferencesHelper sharedPreferencesHelper){
		int index = -1;
		if(settingId == null || sharedPreferencesHelper==null) return index;
		List receivers = getReceiverList(sharedPreferencesHelper);
		
		for(int i=0;i<receivers.size();i++){
			if(settingId.equals(((Mails)receivers.get(i)).getSetting_id()))
				return i;
		}
		
		return index;
	}
	
	
	/**
	 * Searches the list the caller passes in instead of reading preferences again; it returns -1
	 * when settingId or the helper is null, or when the list is empty.
	 */
	public static int getReceiverIndexBySettingId(List<Mails> receiverList,String settingId, SharedPreferencesHelper sharedPreferencesHelper){
		int index = -1;
		if(settingId == null || sharedPreferencesHelper==null) return index;
		if(receiverList==null || receiverList.size()==0) return index;
		
		for(int i=0;i<receiverList.size();i++){
			if(settingId.equals(receiverList.get(i).getSetting_id()))
				return i;
		}
		
		return index;
	}
	
	/**
	 * Reads the stored HSEQEditor JSON array, takes the "fields" array of its first element, and
	 * returns a blank HSEQOption followed by the options of the first field whose column equals
	 * the argument. When the stored string is missing or empty, only the blank option is returned.
	 */
	public static List getOptionList(String column, SharedPreferencesHelper sharedPreferencesHelper){
		List optionList = new ArrayList();
		optionList.add(new HSEQOption());
		
		String jsonEditor = sharedPreferencesHelper.getValue("HSEQEditor");
		if(jsonEditor == null || jsonEditor.length()==0) return optionList;
		JSONArray json = JSON.parseArray(jsonEditor);
		JSONObject jsobj = json.getJSONObject(0);
		JSONArray jsarr = jsobj.getJSONArray("fields");
		if (jsarr.size() > 0) {
			for (int i = 0; i < jsarr.size(); i++) {
				JSONObject obj1 = (JSONObject) jsarr.get(i);
				HSEQField field = JSON.parseObject(obj1.toJSONString(),
						HSEQField.class);
				// getColumn() is called on every field checked before a match, so each of those
				// fields needs a column.
				if(field.getColumn().equals(column)){
					JSONArray optionsArr = (JSONArray) obj1.get("options");
					if (optionsArr != null) {
						ArrayList<HSEQOption> options = new ArrayList<HSEQOption>();
						for (int j = 0; j < optionsArr.size(); j++) {
							JSONObject optionObj = optionsArr.getJSONObject(j);
							HSEQOption option = JSON.parseObject(optionObj
									.toJSONString(), HSEQOption.class);
							options.add(option);
							// Each option must carry a "text" array; its entries become the
							// option's labels, which the label lookups below read.
							JSONArray textArray = optionObj.getJSONArray("text");
							ArrayList<HSEQLabel> labels = new ArrayList<HSEQLabel>();
							for(int k=0;k<textArray.size();k++){
								labels.add(JSON.parseObject(textArray.get(k).toString(), HSEQLabel.class));
							}
							option.setLabels(labels);
						}
						// The options parsed together with the field are replaced by these rebuilt
						// ones, which carry their labels.
						field.setOptions(options);
					}
					
					optionList.addAll(field.getOptions());
					break;
				}
			}
		}
		
		return optionList;
	}
	
	/**
	 * For each option, adds the value of its first label whose language equals the database
	 * language of the stored LANGUAGE setting. An option with no label in that language adds
	 * nothing, so later titles move up one place compared with getOptionList.
	 */
	public static List getTitleList(String column, SharedPreferencesHelper sharedPreferencesHelper){
		List labels = new ArrayList();
		labels.add("");
		
		String jsonEditor = sharedPreferencesHelper.getValue("HSEQEditor");
		if(jsonEditor == null || jsonEditor.length() == 0) return labels;
		String language = HSEQEditorUtils.getDBLanguage(sharedPreferencesHelper.getValue(SharedPreferencesHelper.LANGUAGE));
		
		List options = getOptionList(column,sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			// An option without labels adds nothing, so the "" added above stands for the blank
			// option at index 0 when that option has no labels.
			if(option.getLabels()==null) continue;
			for(int j=0;j<option.getLabels().size();j++){
				HSEQLabel label = option.getLabels().get(j);
				if(label.getLanguage().equals(language)){
					labels.add(label.getValue());
					break;
				}
			}
		}
		
		return labels;
	}
	
	/**
	 * Returns the label, picked through HSEQEditorUtils.getLanguageLabelByLabels, of the first
	 * field whose column, column2 or column3 equals dbId, or "" when none matches. Unlike
	 * getOptionList, the stored string is parsed without an empty check.
	 */
	public static String getLableTitleByDbId(Context context,String dbId, SharedPreferencesHelper sharedPreferencesHelper){
		if(dbId == null)
			return "";

		JSONArray json = JSON.parseArray(sharedPreferencesHelper.getValue("HSEQEditor"));

		JSONObject jsobj = json.getJSONObject(0);
		JSONArray jsarr = jsobj.getJSONArray("fields");
		if (jsarr.size() > 0) {
			for (int i = 0; i < jsarr.size(); i++) {
				JSONObject obj1 = (JSONObject) jsarr.get(i);
				HSEQField field = JSON.parseObject(obj1.toJSONString(),
						HSEQField.class);
				// column must be non-null on each field checked, while column2 and column3 may be
				// null.
				if(!field.getColumn().equals(dbId) && (field.getColumn2()==null || !field.getColumn2().equals(dbId)) && (field.getColumn3()==null || !field.getColumn3().equals(dbId)))
					continue;
				
				JSONArray labelArray = (JSONArray) obj1.get("label");
				ArrayList<HSEQLabel> labelList = new ArrayList<HSEQLabel>();
				for (int j = 0; j < labelArray.size(); j++) {
					HSEQLabel label = JSON.parseObject(labelArray.getJSONObject(j)
							.toJSONString(), HSEQLabel.class);
					labelList.add(label);
				}

				return HSEQEditorUtils.getLanguageLabelByLabels(context, labelList).getValue();
				

			}
		}
		
		
		return "";
	}
	
	/**
	 * Returns the label of the option whose id equals dbId, picked by the SharedPreferencesHelper
	 * overload of getLanguageLabelByLabels; dbId itself must be non-null.
	 */
	public static String getValueByDbId(String column,String dbId, SharedPreferencesHelper sharedPreferencesHelper){
		if(column == null || sharedPreferencesHelper == null) return "";
		List options = getOptionList(column,sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(dbId.equals(option.getId()) && (option.getLabels()!=null))
				return HSEQEditorUtils.getLanguageLabelByLabels(sharedPreferencesHelper, option.getLabels()).getValue();
		}		
		return "";
	}
	
	/**
	 * Returns the option's position in the padded list, so the first configured option is at 1;
	 * optionId must be non-null.
	 */
	public static int getIndexByDbOptionId(String column,String optionId, SharedPreferencesHelper sharedPreferencesHelper){
		int index = -1;
		if(column == null || sharedPreferencesHelper == null) return index;
		List options = getOptionList(column,sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(optionId.equals(option.getId()))
				return i;
		}		
		return index;
	}
	
	
	/**
	 * Reads HSEQCHECKEditor, which holds one field object rather than an array, and parses it
	 * twice: as an HSEQField to read its type and as a JSONObject to walk the raw options. The
	 * field's type decides how deep the option tree goes: "dropdown2" adds one level of children
	 * and "dropdown3" adds a second.
	 */
	public static List getSiteOptionList(SharedPreferencesHelper sharedPreferencesHelper){
		List optionList = new ArrayList();
		optionList.add(new HSEQOption());
		
		String jsonEditor = sharedPreferencesHelper.getValue("HSEQCHECKEditor");
		if(jsonEditor == null || jsonEditor.length() ==0) return optionList;
		
		HSEQField field = JSON.parseObject(jsonEditor,HSEQField.class);
		JSONObject json = JSON.parseObject(jsonEditor);
		JSONArray optionsArr = (JSONArray) json.get("options");
		if (optionsArr != null) {
			ArrayList<HSEQOption> options = new ArrayList<HSEQOption>();
			for (int j = 0; j < optionsArr.size(); j++) {
				JSONObject optionObj = optionsArr.getJSONObject(j);
				HSEQOption option = JSON.parseObject(optionObj
						.toJSONString(), HSEQOption.class);
				options.add(option);
				JSONArray textArray = optionObj.getJSONArray("text");
				ArrayList<HSEQLabel> labels = new ArrayList<HSEQLabel>();
				for(int k=0;k<textArray.size();k++){
					labels.add(JSON.parseObject(textArray.get(k).toString(), HSEQLabel.class));
				}
				option.setLabels(labels);
				
				// Only these two types get a children list, empty when the JSON has none;
				// getBuilderByDbId relies on that list being set.
				if (field.getType().equals("dropdown2") || field.getType().equals("dropdown3")) {
					// get builders
					JSONArray childrenArr = (JSONArray) optionObj.get("children");
					ArrayList<HSEQOption> children = new ArrayList<HSEQOption>();
					if (childrenArr != null) {
						for (int k = 0; k < childrenArr.size(); k++) {
							JSONObject childObj = childrenArr.getJSONObject(k);
							HSEQOption optionChild = JSON.parseObject(childObj
									.toJSONString(), HSEQOption.class);
							JSONArray textChildArray = childObj.getJSONArray("text");
							ArrayList<HSEQLabel> labelsChild = new ArrayList<HSEQLabel>();
							for(int p=0;p<textChildArray.size();p++){
								labelsChild.add(JSON.parseObject(textChildArray.get(p).toString(), HSEQLabel.class));
							}
							
							// Grandchildren are attached only for "dropdown3" and only when the
							// child has a "children" array; otherwise the child's children stay as
							// parsed.
							if(field.getType().equals("dropdown3")){
								JSONArray childrenArrChild = (JSONArray) childObj.get("children");
								ArrayList<HSEQOption> childrenOfChild = new ArrayList<HSEQOption>();
								if (childrenArrChild != null) {
									for (int p = 0; p < childrenArrChild.size(); p++) {
										JSONObject chObj = childrenArrChild.getJSONObject(p);
										HSEQOption optionCh = JSON.parseObject(chObj
												.toJSONString(), HSEQOption.class);
										JSONArray textCh = chObj.getJSONArray("text");
										ArrayList<HSEQLabel> labelsCh = new ArrayList<HSEQLabel>();
										for(int q=0;q<textCh.size();q++){
											labelsCh.add(JSON.parseObject(textCh.get(q).toString(), HSEQLabel.class));
										}
										optionCh.setLabels(labelsCh);
										childrenOfChild.add(optionCh);
									}
									optionChild.setChildren(childrenOfChild);
								}
							}
														
							optionChild.setLabels(labelsChild);
							
							children.add(optionChild);
						}
					}
					option.setChildren(children);
				}
			}
			field.setOptions(options);
		}
		
		// Without an "options" array, this falls back to the options parsed directly with the
		// field.
		optionList.addAll(field.getOptions());
		
		return optionList;
	}
	
	/**
	 * Works like getTitleList, using the site options instead of the editor options: an option
	 * with no label in the current database language adds nothing.
	 */
	public static List getSiteTitleList(SharedPreferencesHelper sharedPreferencesHelper){
		List labels = new ArrayList();
		labels.add("");
		
		String jsonEditor = sharedPreferencesHelper.getValue("HSEQCHECKEditor");
		if(jsonEditor == null || jsonEditor.length() == 0) return labels;
		String language = HSEQEditorUtils.getDBLanguage(sharedPreferencesHelper.getValue(SharedPreferencesHelper.LANGUAGE));
		
		List options = getSiteOptionList(sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(option.getLabels()==null) continue;
			for(int j=0;j<option.getLabels().size();j++){
				HSEQLabel label = option.getLabels().get(j);
				if(label.getLanguage().equals(language)){
					labels.add(label.getValue());
					break;
				}
			}
		}
		
		return labels;
	}
	
	/**
	 * Returns the current-language label of the top-level site option whose id equals dbId, or ""
	 * when there is no match or no label in that language.
	 */
	public static String getSiteByDbId(String dbId, SharedPreferencesHelper sharedPreferencesHelper){
		if(dbId == null || sharedPreferencesHelper == null) return "";
		List options = getSiteOptionList(sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(dbId.equals(option.getId()) && (option.getLabels()!=null)){
				String language = sharedPreferencesHelper.getValue(SharedPreferencesHelper.LANGUAGE);
				String languageDB = HSEQEditorUtils.getDBLanguage(language);
				for(int j=0;j<option.getLabels().size();j++){
					HSEQLabel label = option.getLabels().get(j);
					if(label.getLanguage().equals(languageDB)){
						return label.getValue();
					}
				}
			}
		}		
		return "";
	}
	
	/**
	 * Finds the site by id, then the builder among its children by id, and returns that builder's
	 * label in the current language. It needs the site to have a children list, which exists only
	 * for "dropdown2" and "dropdown3" fields, and a non-null dbIdBuilder once a site matches.
	 */
	public static String getBuilderByDbId(String dbIdSite, String dbIdBuilder, SharedPreferencesHelper sharedPreferencesHelper){
		if(dbIdSite == null || sharedPreferencesHelper == null) return "";
		List options = getSiteOptionList(sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(dbIdSite.equals(option.getId()) && (option.getLabels()!=null)){
				ArrayList<HSEQOption> builders = option.getChildren();
				for(int j=0;j<builders.size();j++){
					HSEQOption builder = builders.get(j);
					if(dbIdBuilder.equals(builder.getId()) && (builder.getLabels()!=null)){
						String language = sharedPreferencesHelper.getValue(SharedPreferencesHelper.LANGUAGE);
						String languageDB = HSEQEditorUtils.getDBLanguage(language);
						for(int k=0;k<builder.getLabels().size();k++){
							HSEQLabel label = builder.getLabels().get(k);
							if(label.getLanguage().equals(languageDB)){
								return label.getValue();
							}
						}
					}
				}
				
			}
		}		
		return "";
	}
	
	/**
	 * Returns the site's position in the padded site list, so the first configured site is at 1,
	 * or -1 when no site matches.
	 */
	public static int getSiteIndexByDbId(String dbId, SharedPreferencesHelper sharedPreferencesHelper){
		int index = -1;
		if(dbId == null || sharedPreferencesHelper == null) return index;
		List options = getSiteOptionList(sharedPreferencesHelper);
		for(int i=0;i<options.size();i++){
			HSEQOption option = (HSEQOption)options.get(i);
			if(dbId.equals(option.getId())){
				return i;
			}
		}		
		return index;
	}
	
	/**
	 * Maps report types 1 to 6 to fixed English titles; any other number gives "".
	 */
	private static String getReportTitle(int reportType, Context context){
		String typeTitle = "";
		switch(reportType){
		case 1:
			typeTitle = "Non conformance";
			break;
		case 2:
			typeTitle = "Observation";
			break;
		case 3:
			typeTitle = "Improvement";
			break;
		case 4:
			typeTitle = "Accident";
			break;
		case 5:
			typeTitle = "Near miss";
			break;
		case 6:
			typeTitle = "Prevention";
			break;
		}
		
		return typeTitle;
		
	}
	
}
