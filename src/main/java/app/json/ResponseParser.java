/*
 * Turns JSON response strings into model objects. Most methods hand the whole string to a new Gson
 * instance, with either a class or a TypeToken list type. parseRecordParts, parsePageModel and
 * parseListenPaper instead walk the tree with org.json, read fields with opt defaults and fill the
 * models through setters. One ResponseParser is created lazily by getInstance. parseListenPaper is
 * static and fills the object returned by ListenPaperModel.getInstance().
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralviLia.model.CertificateItem;
import com.ralviLia.model.CourseItem;
import com.ralviLia.model.CultureItem;
import com.ralviLia.model.DialogDetailItem;
import com.ralviLia.model.DialogItem;
import com.ralviLia.model.IndustryItem;
import com.ralviLia.model.LessonDialogItem;
import com.ralviLia.model.LessonItem;
import com.ralviLia.model.ListenActionItem;
import com.ralviLia.model.ListenPaperModel;
import com.ralviLia.model.ListenPartModel;
import com.ralviLia.model.ListenQuestionItem;
import com.ralviLia.model.MenuItem;
import com.ralviLia.model.PageModel;
import com.ralviLia.model.RecordPartItem;
import com.ralviLia.model.SelectRoleItem;
import com.ralviLia.model.StudyInfo;
import com.ralviLia.model.TradeExerciseTextsItem;
import com.ralviLia.model.TradeTypeItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	public static ResponseParser instance;

	/**
	 * Creates the parser on the first call and returns that same object afterwards.
	 */
	public static ResponseParser getInstance() {
		if (instance == null)
			instance = new ResponseParser();

		return instance;
	}

	/**
	 * Like the other Gson-based methods, this returns null for a null or empty string. Malformed
	 * JSON throws the unchecked JsonSyntaxException, which callers must handle.
	 */
	public CourseItem parseCourse(String sResponse) {
		Gson gson = new Gson();
		CourseItem result = gson.fromJson(sResponse, CourseItem.class);
		return result;
	}

	public List<CultureItem> parseCultureList(String sResponse) {
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the List element type, which a class literal
		// can't express because of erasure. Every Gson list method here uses the same pattern.
		List<CultureItem> result = gson.fromJson(sResponse,
				new TypeToken<List<CultureItem>>() {
				}.getType());
		return result;
	}

	public List<DialogDetailItem> parseDialogDetailList(String sResponse) {
		Gson gson = new Gson();
		List<DialogDetailItem> result = gson.fromJson(sResponse,
				new TypeToken<List<DialogDetailItem>>() {
				}.getType());
		return result;
	}

	public List<DialogItem> parseDialogList(String sResponse) {
		Gson gson = new Gson();
		List<DialogItem> result = gson.fromJson(sResponse,
				new TypeToken<List<DialogItem>>() {
				}.getType());
		return result;
	}

	public List<IndustryItem> parseIndustryList(String sResponse) {
		Gson gson = new Gson();
		List<IndustryItem> result = gson.fromJson(sResponse,
				new TypeToken<List<IndustryItem>>() {
				}.getType());
		return result;
	}

	public LessonItem parseLesson(String sResponse) {
		Gson gson = new Gson();
		LessonItem result = gson.fromJson(sResponse, LessonItem.class);
		return result;
	}

	public List<LessonDialogItem> parseLessonDialogList(String sResponse) {
		Gson gson = new Gson();
		List<LessonDialogItem> result = gson.fromJson(sResponse,
				new TypeToken<List<LessonDialogItem>>() {
				}.getType());
		return result;
	}

	public List<LessonItem> parseLessonList(String sResponse) {
		Gson gson = new Gson();
		List<LessonItem> result = gson.fromJson(sResponse,
				new TypeToken<List<LessonItem>>() {
				}.getType());
		return result;
	}

	public List<MenuItem> parseMenuList(String sResponse) {
		Gson gson = new Gson();
		List<MenuItem> result = gson.fromJson(sResponse,
				new TypeToken<List<MenuItem>>() {
				}.getType());
		return result;
	}

	public List<CertificateItem> parseCertificateList(String sResponse) {
		Gson gson = new Gson();
		List<CertificateItem> result = gson.fromJson(sResponse,
				new TypeToken<List<CertificateItem>>() {
				}.getType());
		return result;
	}

	/**
	 * Expects an object whose data object may hold detailList. Each entry gives one RecordPartItem
	 * with its HTML content, preview result URL, and the score fields parsed from the nested
	 * questionContent string.
	 */
	public List<RecordPartItem> parseRecordParts(String sResponse) {

		List<RecordPartItem> recordPartItemsList = new ArrayList<RecordPartItem>();
		try {
			JSONObject object = new JSONObject(sResponse);
			// A missing data object throws JSONException, which is caught below, so the result is
			// an empty list.
			JSONObject jsonObject = object.getJSONObject("data");
			if (jsonObject.has("detailList")) {
				JSONArray detailList = jsonObject.getJSONArray("detailList");
				for (int i = 0; i < detailList.length(); i++) {
					RecordPartItem recordPartItem = new RecordPartItem();
					JSONObject jsondetailList = detailList.getJSONObject(i);
					String htmlUrl = jsondetailList.optString("htmlContent");
				    String amrUrl = jsondetailList.optString("previewResultUrl");

					//questionContent 本身是一段 JSON 字符串
					String questionContent = jsondetailList.optString("questionContent");
					// A part with no questionContent is kept with an empty content.
					JSONObject questionContentobject = questionContent.isEmpty() ? new JSONObject() : new JSONObject(questionContent);

				   //部分词
					String partName          = questionContentobject.optString("partName");
					// optDouble gives NaN when the key is missing or not a number, so a missing
					// score shows as NaN rather than 0.
					double score             = questionContentobject.optDouble("score");
					double allScore          = questionContentobject.optDouble("allScore");
					//内部标签词
					List<RecordPartItem.lableItem> lableList = new ArrayList<RecordPartItem.lableItem>();
					// Labels are read only when both arrays are present. Otherwise the part keeps
					// an empty label list.
					if(questionContentobject.has("labelList") && questionContentobject.has("questionList")){
						JSONArray labelListJsonArray      = questionContentobject.getJSONArray("labelList");
						//回答
						JSONArray questionListJsonArray   = questionContentobject.optJSONArray("questionList");
						for (int j = 0; j < labelListJsonArray.length(); j++) {
							JSONObject labelListJsonObject       = labelListJsonArray.getJSONObject(j);
							RecordPartItem.lableItem mLableItem = new RecordPartItem.lableItem();
							mLableItem.setLabelName(labelListJsonObject.optString("labelName"));
							mLableItem.setScore(labelListJsonObject.optDouble("score"));
							mLableItem.setAllScore(labelListJsonObject.optDouble("allScore"));
							mLableItem.setQuestionId(labelListJsonObject.optLong("questionId"));
							//按 questionId 找到对应的作答
							if(questionListJsonArray != null){
								for (int k = 0; k < questionListJsonArray.length(); k++) {
									JSONObject questionListJsonObject = questionListJsonArray.getJSONObject(k);
									//如果是，替换之前提交过的单词
									if(questionListJsonObject.optLong("questionId") == labelListJsonObject.optLong("questionId")){
										mLableItem.setUserAnswer(questionListJsonObject.optString("userAnswer"));
										mLableItem.setWebRecordAudio(questionListJsonObject.optString("webRecordAudio"));
									}
								}
							}
							lableList.add(mLableItem);
						}
					}

					recordPartItem.setPartName(partName);
					recordPartItem.setScore(score);
					recordPartItem.setAllScore(allScore);
					recordPartItem.setHtmlContent(htmlUrl);
					recordPartItem.setPreviewResultUrl(amrUrl);
					recordPartItem.setLableList(lableList);
					recordPartItemsList.add(recordPartItem);
				}
			}
		} catch (JSONException e) {
			// Items added before a JSONException stay in the returned list, so malformed input can
			// give a partial list rather than none.
			e.printStackTrace();
		}

		return recordPartItemsList;
	}

	public List<SelectRoleItem> parseSelectRoleList(String sResponse) {
		Gson gson = new Gson();
		List<SelectRoleItem> result = gson.fromJson(sResponse,
				new TypeToken<List<SelectRoleItem>>() {
				}.getType());
		return result;
	}

	public StudyInfo parseStudyInfo(String sResponse) {
		Gson gson = new Gson();
		StudyInfo result = gson.fromJson(sResponse, StudyInfo.class);
		return result;
	}

	public List<TradeExerciseTextsItem> parseTradeExerciseTexts(
			String sResponse) {
		Gson gson = new Gson();
		List<TradeExerciseTextsItem> result = gson.fromJson(sResponse,
				new TypeToken<List<TradeExerciseTextsItem>>() {
				}.getType());
		return result;
	}

	public List<TradeTypeItem> parseTradeTypes(String sResponse) {
		Gson gson = new Gson();
		List<TradeTypeItem> result = gson.fromJson(sResponse,
				new TypeToken<List<TradeTypeItem>>() {
				}.getType());
		return result;
	}

	/**
	 * pageSize must not be zero, because the division throws ArithmeticException, which the
	 * JSONException handler does not catch.
	 */
	public PageModel parsePageModel(String sResponse, int pageNum, int pageSize) {
		PageModel pm = new PageModel();

		try {
			JSONObject jsonObject = new JSONObject(sResponse);
			// A missing code reads as 0 and is treated as success. A missing count then gives 0
			// pages.
			int code = jsonObject.optInt("code");

			if (code == 0) {
				int itemCount = jsonObject.optInt("count");
				// Rounds up: count 25 with size 10 gives 3, and count 5 with size 10 gives 1.
				int totalPage = itemCount / pageSize;
				if (itemCount % pageSize > 0)
					totalPage++;

				pm.setCurrPage(pageNum);
				pm.setTotalPage(totalPage);

			} else {
				// A non-zero code marks failure with -1 pages and does not set the current page.
				pm.setTotalPage(-1);
			}
		} catch (JSONException e) {
			// Malformed JSON returns the PageModel as created, with none of its fields set here.
			e.printStackTrace();
		}

		return pm;
	}

	/**
	 * 解析听力试卷：partList 及各部分的 actionList、questionList；
	 * action 中 view 的 fileName 存为 fileName，resource 的 fileName 存为 fineNameMp3。
	 * 任务 id 固定设为 -1。
	 * @param sResponse
	 * @return
	 */
	public static ListenPaperModel parseListenPaper(String sResponse,long mTaskId) {
		// The setters on this object run only after all parsing succeeds, so a JSONException
		// returns null without changing it.
		ListenPaperModel mListenPaperModel = ListenPaperModel.getInstance();

		try {
			JSONObject jsonObject 			= new JSONObject(sResponse);
			// Missing keys read as 0 for numbers and as "" for strings.
			long id   						= jsonObject.optLong("id");
			String name						= jsonObject.optString("name");
			String partIds					= jsonObject.optString("partIds");
			String version					= jsonObject.optString("version");      //版本
			String zipUrl					= jsonObject.optString("zipUrl");       //资源包

			List<ListenPartModel> mListenPartModelList = new ArrayList<ListenPartModel>();
			List<ListenActionItem> mAllAction = new ArrayList<ListenActionItem>();
			// Without partList, the paper gets empty part and action lists.
			if(jsonObject.has("partList")){
				JSONArray mPartListArr         = jsonObject.getJSONArray("partList");
				//所有部分连续编号
				int mPartTime                 = 0;

				for (int j = 0; j < mPartListArr.length(); j++) {
					ListenPartModel mListenPartModel = new ListenPartModel();

					JSONObject mPartListObject       = mPartListArr.getJSONObject(j);
					long actionid	        		 = mPartListObject.optLong("id");

					mListenPartModel.setId(mPartListObject.optLong("id"));;
					mListenPartModel.setName(mPartListObject.optString("name"));;
					mListenPartModel.setAnswerViewId(mPartListObject.optLong("answerViewId"));;
					mListenPartModel.setPartType(mPartListObject.optLong("partType"));;
					mListenPartModel.setRemark(mPartListObject.optString("remark"));;
					// getJSONObject requires answerView. A part without it throws, and the whole
					// paper parse returns null.
					mListenPartModel.setFileName(mPartListObject.getJSONObject("answerView").optString("fileName"));;
					//大听力action列表
					List<ListenActionItem> mListenActionItemList = new ArrayList<ListenActionItem>();
					if(mPartListObject.has("actionList")){
						//大听力action列表数据
						JSONArray mactionListArr         = mPartListObject.getJSONArray("actionList");
						for (int k = 0; k < mactionListArr.length(); k++) {
							JSONObject mactionListArrobject       = mactionListArr.getJSONObject(k);
							ListenActionItem mActionItem = new ListenActionItem();
							mActionItem.setTaskId(-1L);
							mActionItem.setId(mactionListArrobject.optLong("id"));
							mActionItem.setActionType(mactionListArrobject.optInt("actionType"));
							mActionItem.setPartId(mactionListArrobject.optLong("partId"));
							mActionItem.setPlayTime(mactionListArrobject.optLong("playTime",0));
							mActionItem.setQuestionId(mactionListArrobject.optLong("questionId",0));
							mActionItem.setPlayParams(mactionListArrobject.optString("playParams",""));
							mActionItem.setPlayHint(mactionListArrobject.optString("playHint",""));
							mActionItem.setSynchro(mactionListArrobject.optInt("synchro",0));
							// Example: a first part with three actions gives positions 0, 1 and 2,
							// and the next part's first action gets 3.
							mActionItem.setSubPosition(mPartTime);
							mPartTime++;
							// A missing key or an explicit JSON null gives "null" and is skipped.
							if(!String.valueOf(mactionListArrobject.opt("view")).equals("null")){
								mActionItem.setFileName(mactionListArrobject.getJSONObject("view").optString("fileName"));;
							}
							if(!String.valueOf(mactionListArrobject.opt("resource")).equals("null")){
								mActionItem.setFineNameMp3(mactionListArrobject.getJSONObject("resource").optString("fileName"));;
							}
							//问题列表
							List<ListenQuestionItem> mQuestionList = new ArrayList<ListenQuestionItem>();
							// A missing questionList gives an empty question list.
							JSONArray questionListArr         = mactionListArrobject.optJSONArray("questionList");
							if(questionListArr != null && questionListArr.length() >0){
								for (int l = 0; l < questionListArr.length(); l++) {
									ListenQuestionItem mListenQuestionItem =  new ListenQuestionItem();
									JSONObject questionListObject = questionListArr.getJSONObject(l);
									mListenQuestionItem.setAnswer(questionListObject.optString("answer",""));
									mListenQuestionItem.setEvalContent(questionListObject.optString("evalContent",""));
									mListenQuestionItem.setId(questionListObject.optLong("id",0));
									mListenQuestionItem.setOpenEvalType(questionListObject.optInt("openEvalType",0));
									mListenQuestionItem.setQuestionType(questionListObject.optInt("questionType",0));
									mListenQuestionItem.setScore(questionListObject.optDouble("score",0));
									mQuestionList.add(mListenQuestionItem);
								}
							}
							mActionItem.setQuestionList(mQuestionList);
							mListenActionItemList.add(mActionItem);
						}
					}
					mListenPartModel.setListenActionItemList(mListenActionItemList);
					mListenPartModelList.add(mListenPartModel);
					// mAllAction holds the same item objects in part order, so a change made
					// through one list shows in the other.
					mAllAction.addAll(mListenActionItemList);
				}
			}

			mListenPaperModel.setId(id);
			mListenPaperModel.setName(name);
			mListenPaperModel.setPartIds(partIds);
			mListenPaperModel.setVersion(version);
			mListenPaperModel.setZipUrl(zipUrl);
			mListenPaperModel.setListenPartModelList(mListenPartModelList);
			mListenPaperModel.setAllAction(mAllAction);
			mListenPaperModel.setTaskid(-1L);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return mListenPaperModel;
	}

	/**
	 * Works like parseCertificateList, but targets the CertificateItem type in the adapter
	 * package.
	 */
	public List<com.ralviLia.adapter.CertificateItem> parseCertificateAdapterItems(String sResponse) {
		Gson gson = new Gson();
		List<com.ralviLia.adapter.CertificateItem> result = gson.fromJson(sResponse, new TypeToken<List<com.ralviLia.adapter.CertificateItem>>() {}.getType());
		return result;
	}
}
