/*
 * Collects a remark and picked image URIs, then submits in two network steps that must run in that
 * order: uploadPic returns the stored picture URLs, and only after that does insertProblem send
 * them with the patrol id given at construction. photoList is edited by the picker result and the
 * grid's remove callback, and each edit is followed by notifyDataSetChanged on the adapter it was
 * handed to. Both requests run on the io scheduler, deliver on the main thread, send the saved
 * CONTEXT_TOKEN, and treat an "errors" key in the reply as an expired login.
 */
package com.solsaro.monitor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solsaro.monitor.LoginActivity;
import com.solsaro.monitor.R;
import com.solsaro.monitor.adapter.PhotoAdapter;
import com.solsaro.monitor.bean.PhotoBean;
import com.solsaro.monitor.net.RetrofitHelper;
import com.solsaro.monitor.utils.SPUtils;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.zhpan.idea.utils.BaseDialogFragment;
import com.zhpan.idea.utils.RxUtil;
import com.zhpan.idea.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a problem for one patrol: a remark and up to 9 photos. The photos are uploaded first,
 * then the problem goes to xj/insertProblem with their URLs, and PatrolInfoActivity is told to
 * re-fetch through EventBus.
 */
public class AddInspectionDialog extends BaseDialogFragment {

    /**
     * Request code that ties the picker's result back to onActivityResult; results with any other
     * code are ignored there.
     */
    private static final int REQUEST_PHOTO = 2001;

    /**
     * Id of the patrol the problem belongs to; sent as "inspectionid" and not changed after
     * construction.
     */
    private String infoId;
    private EditText remarkEditText;
    private PhotoAdapter photoAdapter;
    /**
     * Picked photos in pick order, capped at 9 by onActivityResult.
     */
    private List<PhotoBean> photoList = new ArrayList<>();

    /**
     * position and cancelable go straight to BaseDialogFragment.
     */
    public AddInspectionDialog(DialogPosition position, boolean cancelable, String infoId) {
        super(position, cancelable);
        this.infoId = infoId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_inspection, container, false);
        remarkEditText = view.findViewById(R.id.remarkEditText);
        RecyclerView photoRecyclerView = view.findViewById(R.id.photoRecyclerView);
        // Photos are laid out three per row.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter opens the photo viewer from an AppCompatActivity, so it gets the activity.
        photoAdapter = new PhotoAdapter(getActivity(), photoList, new PhotoAdapter.PhotoClickListener() {
            @Override
            public void remove(PhotoBean photoBean) {
                // PhotoBean does not override equals, so this removes exactly the tapped bean by
                // identity, even if two picks share the same URI.
                photoList.remove(photoBean);
                photoAdapter.notifyDataSetChanged();
            }

            @Override
            public void addPhoto() {
                // The result comes back to this fragment's onActivityResult, because the fragment,
                // not its activity, starts the request.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
            }
        });
        photoRecyclerView.setAdapter(photoAdapter);
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.submitButton).setOnClickListener(v -> submit());
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other request codes, a cancelled picker, and a result without a URI. With 9 photos
        // already, a tenth pick is dropped silently and the list stays at 9.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null && photoList.size() < 9) {
            PhotoBean bean = new PhotoBean();
            // Both fields hold the content URI string; submit parses path again to read the image
            // bytes.
            bean.setPath(data.getData().toString());
            bean.setUrl(data.getData().toString());
            photoList.add(bean);
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each photo becomes one multipart part named "files"; with no photos the upload is skipped.
     */
    private void submit() {
        String remark = remarkEditText.getText().toString().trim();
        // The remark is trimmed first, so a remark of only spaces counts as empty and stops the
        // submit.
        if (TextUtils.isEmpty(remark)) {
            ToastUtils.show("请输入问题描述");
            return;
        }
        // Without photos the upload step is skipped and the problem is sent with an empty pics
        // list.
        if (photoList.isEmpty()) {
            insertProblem(remark, new ArrayList<String>());
            return;
        }
        List<MultipartBody.Part> parts = new ArrayList<>();
        try {
            for (int i = 0; i < photoList.size(); i++) {
                Uri uri = Uri.parse(photoList.get(i).getPath());
                // Falls back to an index-based name when the URI has no last segment, for example
                // the third photo becomes "photo2.jpg".
                String name = uri.getLastPathSegment() == null ? "photo" + i + ".jpg" : uri.getLastPathSegment();
                // Every part uses the same form field name, so the server receives the pictures as
                // one repeated field.
                parts.add(MultipartBody.Part.createFormData("files", name,
                        RequestBody.create(MediaType.parse("image/*"), readBytes(uri))));
            }
        } catch (Exception e) {
            // Any read failure ends the submit before a request is made, so nothing is uploaded in
            // part.
            ToastUtils.show("读取图片失败");
            return;
        }
        // The host activity must be an RxAppCompatActivity, or this cast throws a
        // ClassCastException.
        RetrofitHelper.getUploadService()
                .uploadPic(parts, SPUtils.getString(getActivity(), "CONTEXT_TOKEN"))
                .compose(RxUtil.rxSchedulerHelper((RxAppCompatActivity) getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        // Checked before returnCode, so a login error never reaches the returnCode
                        // handling below.
                        if (jsonObject.has("errors")) {
                            LoginActivity.loginAgain(getActivity());
                            return;
                        }
                        // Any returnCode other than "0000" shows the server's returnMessage, or
                        // the default text when it is absent, and stops before the insert.
                        if (!"0000".equals(jsonObject.optString("returnCode"))) {
                            ToastUtils.show(jsonObject.optString("returnMessage", "上传图片失败"));
                            return;
                        }
                        // Each string in data is taken as one picture URL, kept in the array's
                        // order.
                        JSONArray array = jsonObject.getJSONArray("data");
                        List<String> urls = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            urls.add(array.getString(i));
                        }
                        // The problem is sent only after a successful upload, carrying the
                        // returned URLs.
                        insertProblem(remark, urls);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parse failure during upload ends the flow here; the problem
                        // is not inserted and the dialog stays open.
                        ToastUtils.show("上传图片失败");
                    }
                });
    }

    private byte[] readBytes(Uri uri) throws Exception {
        // Reads the whole image into memory through the ContentResolver, so the multipart body
        // holds the full file.
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at end of stream; each pass copies only the len bytes actually read.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Sends {"inspectionid","remark","pics"}; on "0000" the detail screen re-fetches and the
     * dialog closes.
     */
    private void insertProblem(String remark, List<String> urls) {
        // Gson turns this map into the JSON body, with pics as an array, for example
        // {"inspectionid":"12","remark":"leak","pics":[]} when no photos were picked.
        Map<String, Object> map = new HashMap<>();
        map.put("inspectionid", infoId);
        map.put("remark", remark);
        map.put("pics", urls);
        RetrofitHelper.getApiService()
                .insertProblem(SPUtils.getString(getActivity(), "CONTEXT_TOKEN"),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(map)))
                .compose(RxUtil.rxSchedulerHelper((RxAppCompatActivity) getActivity(), true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        if (jsonObject.has("errors")) {
                            LoginActivity.loginAgain(getActivity());
                            return;
                        }
                        if ("0000".equals(jsonObject.optString("returnCode"))) {
                            ToastUtils.show("提交成功");
                            // The event is a plain String, so a subscriber has to accept String
                            // and match this exact value.
                            EventBus.getDefault().post("update.patrolinfo.action");
                            // The dialog closes only on success; on any failure it stays open with
                            // the remark and photos so the user can retry.
                            dismiss();
                        } else {
                            ToastUtils.show(jsonObject.optString("returnMessage", "提交失败"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show("提交失败");
                    }
                });
    }
}
