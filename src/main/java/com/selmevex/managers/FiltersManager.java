/*
 * Keeps the user's current search filters in memory and posts to the three filter endpoints. A
 * single shared instance holds a Filters object, a FiltersLocation object and a user count.
 * setResponse fills the first two from a JSON reply, turning the server's comma-separated value
 * lists into the matching entries of ProfileManager's value lists. The send and get methods all
 * post through makeRequest. It picks a blocking or an asynchronous client by whether the calling
 * thread has a Looper, and reports each outcome as a success flag and a string. getUserFilters
 * only hands back the reply text; storing it takes a separate setResponse call.
 */
package com.selmevex.managers;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.Filters;
import com.selmevex.models.FiltersLocation;
import com.selmevex.models.FiltersModel;
import com.selmevex.models.ProfileValueModel;
import com.selmevex.models.support.ProfileValueList;
import com.selmevex.utils.TJLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;

public class FiltersManager {

    public static final String FILTER_MANAGER_TAG = "FiltersManager";
    private static final boolean LOGS = true;

    /**
     * Both clients are kept for the life of the singleton because makeRequest chooses between them
     * on every call.
     */
    private AsyncHttpClient syncClient = new SyncHttpClient();
    private AsyncHttpClient asyncClient = new AsyncHttpClient();

    private FiltersLocation filtersLocation = new FiltersLocation();
    private Filters filters = new Filters();
    /**
     * Stays -1 until setNumUsers is called; nothing else in this class changes it.
     */
    private int numUsers = -1;

    public static FiltersManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call. The JVM's class
     * initialization makes that creation happen once, even across threads.
     */
    private static final class InstanceHolder {
        private static final FiltersManager INSTANCE = new FiltersManager();
    }

    private FiltersManager() {
    }

    /**
     * Parses the whole reply with Gson and updates filters and filtersLocation in place, section
     * by section. An exception not caught locally is swallowed by the outer catch and stops
     * processing at that point. Examples are malformed JSON, a null reply (fromJson then returns
     * null) or a missing field. Sections already applied stay changed; later ones keep their old
     * values.
     */
    public void setResponse(String response) {
        try {
            Gson gson = new Gson();
            FiltersModel filtersModel = gson.fromJson(response, FiltersModel.class);

            // Show me
            ProfileValueList showMe = new ProfileValueList();
            // The value 0 means every option, so all gender values from ProfileManager are copied.
            // Otherwise, take a reply of 1,3 against profile values 1, 2 and 3: showMe gets the
            // entries for 1 and 3, in reply order. Unknown values are dropped, and a repeated
            // reply value is added twice.
            if (filtersModel.getFilters().getGender().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getGenderValues()) {
                    showMe.add(valueModel);
                }
            } else {
                String[] genderValRes = filtersModel.getFilters().getGender().split(",");

                for (String genderValue : genderValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getGenderValues()) {
                        if (genderValue.equals(valueModel.getValue())) {
                            showMe.add(valueModel);
                        }
                    }
                }
            }
            filters.setShowMe(showMe);


            // Looking for
            ProfileValueList lookingFor = new ProfileValueList();
            // Applies the same 0-means-all rule and matching as the gender section, this time
            // against the looking-for values.
            if (filtersModel.getFilters().getLookingFor().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getLookingForValues()) {
                    lookingFor.add(valueModel);
                }
            } else {
                String[] lookingForValRes = filtersModel.getFilters().getLookingFor().split(",");

                for (String lookingForValue : lookingForValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getLookingForValues()) {
                        if (lookingForValue.equals(valueModel.getValue())) {
                            lookingFor.add(valueModel);
                        }
                    }
                }
            }
            filters.setLookingFor(lookingFor);

            // Age range
            ArrayList<Integer> ageRangeIntValues = new ArrayList<>();
            // The age string is split on hyphens, so 18-35 gives [18, 35]. A part that is not a
            // number is skipped by the inner catch, so 18-x gives just [18]. The list can
            // therefore hold fewer than two entries.
            String[] ageRangeValues = filtersModel.getFilters().getAge().split("-");
            for (String age : ageRangeValues) {
                try {
                    int num = Integer.parseInt(age);
                    ageRangeIntValues.add(num);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            filters.setAge(ageRangeIntValues);

            // These parse without a local catch. A non-numeric value ends setResponse here, after
            // any earlier setter among these three lines has run. Sort order, relationship,
            // height, body type and ethnicity then stay unchanged.
            filtersLocation.setLocationType(Integer.parseInt(filtersModel.getFilters().getLocationType()));
            filtersLocation.setDistanceLimit(Integer.parseInt(filtersModel.getFilters().getDistanceLimit()));
            filtersLocation.setLocationCity(Integer.parseInt(filtersModel.getFilters().getLocationCity()));

            // SortBy
            try {
                // Parses the reply value again for each enum constant and keeps the one whose
                // rawValue equals it. If none matches, the previous sort order is kept. A
                // non-numeric value is caught here, so the later sections still run.
                for (Filters.SortBy sortBy : Filters.SortBy.values()) {
                    if (Integer.parseInt(filtersModel.getFilters().getSortBy()) == sortBy.rawValue) {
                        filters.setSortBy(sortBy);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Relationship
            ProfileValueList relationshipValues = new ProfileValueList();
            // Only this section treats a null value like 0; a null in any other list section
            // reaches the outer catch.
            if (filtersModel.getFilters().getRelationship() == null
                    || filtersModel.getFilters().getRelationship().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getRelationshipValues()) {
                    relationshipValues.add(valueModel);
                }
            } else {
                String[] relationShipValRes = filtersModel.getFilters().getRelationship().split(",");

                for (String relationshipValue : relationShipValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getRelationshipValues()) {
                        if (relationshipValue.equals(valueModel.getValue())) {
                            relationshipValues.add(valueModel);
                        }
                    }
                }
            }
            filters.setRelationship(relationshipValues);

            // Height
            ProfileValueList heightValues = new ProfileValueList();
            // Height follows the same 0-means-all rule and comma matching, against
            // ProfileManager's height values.
            if (filtersModel.getFilters().getHeight().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getHeightValues()) {
                    heightValues.add(valueModel);
                }
            } else {
                String[] heightValRes = filtersModel.getFilters().getHeight().split(",");

                for (String heightValue : heightValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getHeightValues()) {
                        if (heightValue.equals(valueModel.getValue())) {
                            heightValues.add(valueModel);
                        }
                    }
                }
            }
            filters.setHeight(heightValues);


            // Body type
            ProfileValueList bodyTypeValues = new ProfileValueList();
            // Body type is matched against ProfileManager's weight values, not against a separate
            // body type list.
            if (filtersModel.getFilters().getBodyType().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getWeightValues()) {
                    bodyTypeValues.add(valueModel);
                }
            } else {
                String[] bodyTypeValRes = filtersModel.getFilters().getBodyType().split(",");

                for (String bodyTypeValue : bodyTypeValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getWeightValues()) {
                        if (bodyTypeValue.equals(valueModel.getValue())) {
                            bodyTypeValues.add(valueModel);
                        }
                    }
                }
            }
            filters.setBodyType(bodyTypeValues);

            // Ethnicity type
            ProfileValueList ethnicityTypeValues = new ProfileValueList();
            // Ethnicity uses the same rule, against the ethnicity values; this is the last
            // section, so it runs only if everything before it succeeded.
            if (filtersModel.getFilters().getEthnicity().equals("0")) {
                for (ProfileValueModel valueModel : ProfileManager.get().getEthnicityValues()) {
                    ethnicityTypeValues.add(valueModel);
                }
            } else {
                String[] ethnicityTypeValRes = filtersModel.getFilters().getEthnicity().split(",");

                for (String ethnicityTypeValue : ethnicityTypeValRes) {
                    for (ProfileValueModel valueModel : ProfileManager.get().getEthnicityValues()) {
                        if (ethnicityTypeValue.equals(valueModel.getValue())) {
                            ethnicityTypeValues.add(valueModel);
                        }
                    }
                }
            }
            filters.setEthnicity(ethnicityTypeValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the caller-built params unchanged. Unlike getUserFilters, neither this method nor
     * sendFiltersLocation adds a user id.
     */
    public void sendFilterParams(Context context, RequestParams params, ResponseHandlerInterface<String> responseHandler) {
        makeRequest(context, ApiHelper.ApiPath.UpdateFilter, params, responseHandler);
    }

    public void sendFiltersLocation(Context context, RequestParams params, ResponseHandlerInterface<String> responseHandler) {
        makeRequest(context, ApiHelper.ApiPath.UpdateFilterLocation, params, responseHandler);
    }

    /**
     * Sends only the current user id from ProfileManager. The reply comes back as text through
     * responseHandler and is not stored here.
     */
    public void getUserFilters(Context context, ResponseHandlerInterface<String> responseHandler) {
        RequestParams params = new RequestParams();
        params.add(ApiHelper.ApiKey.userid, ProfileManager.get().getUserId());
        makeRequest(context, ApiHelper.ApiPath.GetUserFilters, params, responseHandler);
    }

    /**
     * Returns the handle of the posted request; the public methods in this class ignore it.
     */
    private RequestHandle makeRequest(Context context, final String API, RequestParams params, final ResponseHandlerInterface<String> handler) {

        // Start time for the elapsed milliseconds logged in both callbacks.
        final long started = System.currentTimeMillis();
        if (LOGS) {
            TJLog.d(FILTER_MANAGER_TAG, "started " + API);
            TJLog.d(FILTER_MANAGER_TAG, "params " + params.toString());
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The decoding and the handler call sit inside this LOGS block. A success
                // therefore reaches the handler only while LOGS is true.
                if (LOGS) {
                    TJLog.d(FILTER_MANAGER_TAG, "onSuccess " + API + " " + (System.currentTimeMillis() - started));
                    try {
                        // The body bytes are decoded as UTF-8, and the handler receives true
                        // together with that text.
                        String responseString = new String(response, "UTF-8");
                        if (handler != null) {
                            handler.onComplete(true, responseString);
                        }
                        TJLog.d(FILTER_MANAGER_TAG, "onSuccess " + API + " response" + responseString);

                    } catch (UnsupportedEncodingException e) {
                        handler.onComplete(false, e.getLocalizedMessage());
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                if (LOGS) {
                    TJLog.d(FILTER_MANAGER_TAG, "onFailure " + API + " " + (System.currentTimeMillis() - started));
                    TJLog.d(FILTER_MANAGER_TAG, "onFailure " + API + " " + e.getMessage());
                }
                if (handler != null) {
                    // A failure passes false with the HTTP status code as text, such as 404,
                    // rather than the body or the exception message.
                    handler.onComplete(false, String.valueOf(statusCode));
                }
            }
        };
        RequestHandle requestHandle;

        // Threads without a looper cannot receive async callbacks
        if (Looper.myLooper() == null) {
            // With SyncHttpClient the post blocks, and the callbacks run on this same thread
            // before the call returns.
            requestHandle = syncClient.post(context, API, params, responseHandler);
        } else {
            // Otherwise the post returns at once, and the callbacks arrive later through this
            // thread's Looper.
            requestHandle = asyncClient.post(context, API, params, responseHandler);
        }
        return requestHandle;
    }

    /**
     * Returns the live object that setResponse mutates, so anyone holding the reference sees later
     * updates until setFiltersLocation replaces it.
     */
    public FiltersLocation getFiltersLocation() {
        return filtersLocation;
    }

    public void setFiltersLocation(FiltersLocation filtersLocation) {
        this.filtersLocation = filtersLocation;
    }

    public Filters getFilters() {
        return filters;
    }

    /**
     * After a replacement, setResponse writes into the new object, while references taken earlier
     * keep the old values.
     */
    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public int getNumUsers() {
        return numUsers;
    }

    public void setNumUsers(int numUsers) {
        this.numUsers = numUsers;
    }

}
