/*
 * Declares the one GET request on the "themes" path; action, id and flag are sent as query
 * parameters.
 */
package com.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Lists the packages for an id: 12 for keyboard themes, 20 for emoji styles.
     */
    @GET("themes")
    Call<ThemeResponse> getThemes(@Query("action") String action, @Query("id") int id, @Query("flag") String flag);
}
