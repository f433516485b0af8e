/*
 * Asynchronous catalog access for the UI: each public load or search method queues work on a
 * three-thread pool, fetches JSON through TmdbClient, turns it into MediaItem, MediaPage,
 * MediaDetails, ActorItem or EpisodeItem values and posts the result or the exception to the main
 * thread. The request language is fixed at construction from the locale and sent with each call.
 * Adult entries and, in list results, items without a poster are dropped while parsing. Callbacks
 * always run on the main looper, never on the worker thread. After shutdown the pool rejects new
 * work, so later calls fail on the caller's thread instead of reaching the callback.
 */
package com.telnevia.apptvghbanty.tv.movies;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TmdbRepository {
    private static final String LOG_TAG = "VoltraTvTmdb";

    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Exception error);
    }

    private final TmdbClient client;
    /**
     * At most three requests run at once; further calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixed when the repository is built; a later change of the device locale is not picked up.
     */
    private final String language;

    public TmdbRepository(Locale locale) {
        this(null, locale);
    }

    public TmdbRepository(Context context, Locale locale) {
        // Without a context the client uses built-in defaults and is always enabled.
        client = context == null ? new TmdbClient() : new TmdbClient(context);
        language = tmdbLanguage(locale);
    }

    /**
     * Only the language part is used, e.g. a French-Canadian locale gives "fr-FR", and any
     * language outside the four listed, such as "it", gives "en-US".
     */
    private static String tmdbLanguage(Locale locale) {
        switch (locale.getLanguage()) {
            case "fr": return "fr-FR";
            case "es": return "es-ES";
            case "pt": return "pt-PT";
            case "de": return "de-DE";
            default: return "en-US";
        }
    }

    public void loadMedia(String path, String mediaType, Map<String, String> parameters,
                          ResultCallback<List<MediaItem>> callback) {
        // Always asks for page 1 and hands the caller only the items, dropping the page counts.
        loadMediaPage(path, mediaType, parameters, 1, new ResultCallback<MediaPage>() {
            @Override public void onSuccess(MediaPage result) { callback.onSuccess(result.getItems()); }
            @Override public void onError(Exception error) { callback.onError(error); }
        });
    }

    public void loadMediaPage(String path, String mediaType, Map<String, String> parameters,
                              int page, ResultCallback<MediaPage> callback) {
        executor.execute(() -> {
            try {
                // Copied so the caller's map is untouched; caller values for language, page or
                // include_adult are overwritten.
                Map<String, String> query = new LinkedHashMap<>(parameters);
                query.put("language", language);
                // A page below 1 is sent as 1, e.g. page 0 requests "1".
                query.put("page", Integer.toString(Math.max(1, page)));
                query.put("include_adult", "false");
                JSONObject response = client.get(path, query);
                // getJSONArray throws when "results" is missing, which reaches the callback
                // through onError.
                List<MediaItem> items = parseMedia(response.getJSONArray("results"), mediaType);
                // If the response omits "page" the requested value is echoed, and total_pages is
                // never below 1, so a missing or zero count reads as a single page.
                MediaPage result = new MediaPage(items, response.optInt("page", page),
                        Math.max(1, response.optInt("total_pages", 1)));
                mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception exception) {
                // Only this method logs failures; the other loaders just forward the exception.
                Log.e(LOG_TAG, "Failed to load " + path + " page " + page, exception);
                mainHandler.post(() -> callback.onError(exception));
            }
        });
    }

    public void searchMedia(String query, String mediaType, ResultCallback<List<MediaItem>> callback) {
        executor.execute(() -> {
            try {
                // Any value other than "tv", including null, searches movies.
                String type = "tv".equals(mediaType) ? "tv" : "movie";
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("query", query);
                parameters.put("language", language);
                parameters.put("page", "1");
                parameters.put("include_adult", "false");
                JSONObject response = client.get("/search/" + type, parameters);
                List<MediaItem> items = parseMedia(response.getJSONArray("results"), type);
                mainHandler.post(() -> callback.onSuccess(items));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    /**
     * Searches movies and TV series in one request; results of other types are dropped.
     */
    public void searchMixedMedia(String query, ResultCallback<List<MediaItem>> callback) {
        executor.execute(() -> {
            try {
                Map<String, String> parameters = new LinkedHashMap<>();
                parameters.put("query", query);
                parameters.put("language", language);
                parameters.put("page", "1");
                parameters.put("include_adult", "false");
                JSONObject response = client.get("/search/multi", parameters);
                // The empty default type means results without a media_type of "movie" or "tv" are
                // dropped in parseMedia, which removes people from the mixed results.
                List<MediaItem> items = parseMedia(response.getJSONArray("results"), "");
                mainHandler.post(() -> callback.onSuccess(items));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    public void loadDetails(int id, String mediaType, ResultCallback<MediaDetails> callback) {
        executor.execute(() -> {
            try {
                String type = "tv".equals(mediaType) ? "tv" : "movie";
                JSONObject response = client.get("/" + type + "/" + id,
                        parameters("language", language, "append_to_response", "credits"));
                // An adult title reaches the caller as a SecurityException through onError, not as
                // details.
                if (response.optBoolean("adult", false)) {
                    throw new SecurityException("Adult content is blocked");
                }
                MediaDetails details = parseDetails(response, type);
                mainHandler.post(() -> callback.onSuccess(details));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    public void loadRecommendations(int id, String mediaType, ResultCallback<List<MediaItem>> callback) {
        String type = "tv".equals(mediaType) ? "tv" : "movie";
        // Every recommendation gets this type when its own media_type is missing.
        loadMedia("/" + type + "/" + id + "/recommendations", type, Collections.<String, String>emptyMap(), callback);
    }

    public void loadPopularActors(int limit, ResultCallback<List<ActorItem>> callback) {
        executor.execute(() -> {
            try {
                // A limit of zero or below still asks for one actor.
                int requested = Math.max(1, limit);
                List<ActorItem> actors = new ArrayList<>();
                // Tracks actor ids across pages, so a person listed on two pages is added once.
                Map<Integer, Boolean> seen = new LinkedHashMap<>();
                int page = 1;
                // At most five pages are fetched. Example: limit 12, page 1 yields 8 usable actors
                // and page 2 supplies the remaining 4, then the loop ends.
                while (actors.size() < requested && page <= 5) {
                    JSONObject response = client.get("/person/popular",
                            parameters("language", language, "page", Integer.toString(page)));
                    JSONArray people = response.optJSONArray("results");
                    // An empty page ends the scan even if the target count is not met.
                    if (people == null || people.length() == 0) break;
                    appendPopularActors(people, actors, seen, requested);
                    // A missing total_pages counts as the current page, so the scan stops after
                    // this page.
                    if (page >= response.optInt("total_pages", page)) break;
                    page++;
                }
                mainHandler.post(() -> callback.onSuccess(actors));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    public void loadPersonCredits(int personId, ResultCallback<List<MediaItem>> callback) {
        executor.execute(() -> {
            try {
                JSONObject response = client.get("/person/" + personId + "/combined_credits",
                        parameters("language", language));
                // A response without "cast" gives an empty list rather than an error.
                List<MediaItem> credits = parsePersonCredits(response.optJSONArray("cast"));
                mainHandler.post(() -> callback.onSuccess(credits));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    public void loadSeasonEpisodes(int showId, int seasonNumber, ResultCallback<List<EpisodeItem>> callback) {
        executor.execute(() -> {
            try {
                JSONObject response = client.get("/tv/" + showId + "/season/" + seasonNumber,
                        parameters("language", language));
                JSONArray episodes = response.optJSONArray("episodes");
                List<EpisodeItem> items = new ArrayList<>();
                if (episodes != null) {
                    for (int index = 0; index < episodes.length(); index++) {
                        JSONObject episode = episodes.optJSONObject(index);
                        if (episode == null) continue;
                        // An episode without "episode_number" is numbered by its position, e.g.
                        // the third entry becomes 3.
                        items.add(new EpisodeItem(episode.optInt("episode_number", index + 1),
                                episode.optString("name", ""), episode.optString("overview", ""),
                                episode.optString("still_path", ""), episode.optString("air_date", ""),
                                episode.optInt("runtime", 0)));
                    }
                }
                mainHandler.post(() -> callback.onSuccess(items));
            } catch (Exception exception) { mainHandler.post(() -> callback.onError(exception)); }
        });
    }

    public void shutdown() {
        // Interrupts running requests and drops queued ones; their callbacks are not posted.
        executor.shutdownNow();
    }

    private List<MediaItem> parseMedia(JSONArray results, String defaultType) {
        List<MediaItem> items = new ArrayList<>();
        for (int index = 0; index < results.length(); index++) {
            JSONObject item = results.optJSONObject(index);
            // Entries that are null, adult or have no poster are skipped.
            if (item == null || item.optBoolean("adult", false)
                    || imagePath(item, "poster_path").isEmpty()) {
                continue;
            }
            // Movies carry "title" and series "name"; the fallback covers both.
            String title = item.optString("title", item.optString("name", ""));
            // The item's own type wins; the default applies only when the field is absent.
            String mediaType = item.optString("media_type", defaultType);
            if (!"movie".equals(mediaType) && !"tv".equals(mediaType)) continue;
            // Movies carry "release_date" and series "first_air_date".
            String releaseDate = item.optString("release_date", item.optString("first_air_date", ""));
            items.add(new MediaItem(item.optInt("id"), title, item.optString("overview", ""),
                    item.optString("poster_path", ""), imagePath(item, "backdrop_path"),
                    releaseDate, mediaType, item.optDouble("vote_average", 0)));
        }
        return items;
    }

    /** A JSON null image path is "", as org.json would otherwise give the text "null". */
    private static String imagePath(JSONObject item, String name) {
        return item.isNull(name) ? "" : item.optString(name);
    }

    private void appendPopularActors(JSONArray people, List<ActorItem> actors,
                                     Map<Integer, Boolean> seen, int limit) {
        // Stops mid-page once the limit is reached, so later entries of the page are not examined.
        for (int index = 0; index < people.length() && actors.size() < limit; index++) {
            JSONObject person = people.optJSONObject(index);
            if (person == null || person.optBoolean("adult", false)) continue;
            // Only people whose department is Acting, in any letter case, are kept.
            if (!"Acting".equalsIgnoreCase(person.optString("known_for_department", ""))) continue;

            int id = person.optInt("id");
            String name = person.optString("name", "").trim();
            String profile = imagePath(person, "profile_path").trim();
            // Requires a positive id, a name and a profile image, and skips ids already taken from
            // an earlier page.
            if (id <= 0 || name.isEmpty() || profile.isEmpty() || seen.containsKey(id)) continue;
            seen.put(id, true);
            actors.add(new ActorItem(id, name, knownForTitles(person), profile));
        }
    }

    private String knownForTitles(JSONObject person) {
        JSONArray works = person.optJSONArray("known_for");
        if (works == null) return "";
        StringBuilder builder = new StringBuilder();
        // Looks at no more than the first three entries; skipped adult or untitled entries still
        // use up one of the three.
        for (int index = 0; index < works.length() && index < 3; index++) {
            JSONObject work = works.optJSONObject(index);
            if (work == null || work.optBoolean("adult", false)) continue;
            String title = work.optString("title", work.optString("name", "")).trim();
            if (title.isEmpty()) continue;
            if (builder.length() > 0) builder.append(" • ");
            builder.append(title);
            // Stops once the text reaches 38 chars, e.g. an 18-char title, " • " and a 23-char
            // title make 44, so nothing more is added.
            if (builder.length() >= 38) break;
        }
        return builder.toString();
    }

    private List<MediaItem> parsePersonCredits(JSONArray cast) {
        if (cast == null) return Collections.emptyList();
        List<JSONObject> rawCredits = new ArrayList<>();
        for (int index = 0; index < cast.length(); index++) {
            JSONObject item = cast.optJSONObject(index);
            if (item != null) rawCredits.add(item);
        }
        // Sorted by popularity, highest first, so the most popular entry comes first and wins in
        // the de-duplication below.
        rawCredits.sort((left, right) -> Double.compare(right.optDouble("popularity", 0),
                left.optDouble("popularity", 0)));
        Map<String, MediaItem> unique = new LinkedHashMap<>();
        for (JSONObject item : rawCredits) {
            String mediaType = item.optString("media_type", "");
            int id = item.optInt("id");
            String poster = imagePath(item, "poster_path");
            if (item.optBoolean("adult", false) || id <= 0 || poster.isEmpty()
                    || (!"movie".equals(mediaType) && !"tv".equals(mediaType))) {
                continue;
            }
            // A movie and a series may share an id, so the key includes the type; a title credited
            // twice, e.g. two roles in movie 10, gives one item.
            String key = mediaType + ":" + id;
            if (unique.containsKey(key)) continue;
            unique.put(key, new MediaItem(id, item.optString("title", item.optString("name", "")),
                    item.optString("overview", ""), poster, imagePath(item, "backdrop_path"),
                    item.optString("release_date", item.optString("first_air_date", "")),
                    mediaType, item.optDouble("vote_average", 0)));
        }
        // Insertion order of the map keeps the popularity order.
        return new ArrayList<>(unique.values());
    }

    private MediaDetails parseDetails(JSONObject item, String mediaType) {
        String title = item.optString("title", item.optString("name", ""));
        String releaseDate = item.optString("release_date", item.optString("first_air_date", ""));
        MediaItem media = new MediaItem(item.optInt("id"), title, item.optString("overview", ""),
                imagePath(item, "poster_path"), imagePath(item, "backdrop_path"),
                releaseDate, mediaType, item.optDouble("vote_average", 0));
        List<String> genres = new ArrayList<>();
        JSONArray genreItems = item.optJSONArray("genres");
        if (genreItems != null) {
            for (int index = 0; index < genreItems.length(); index++) {
                JSONObject genre = genreItems.optJSONObject(index);
                if (genre != null && !genre.optString("name").isEmpty()) {
                    genres.add(genre.optString("name"));
                }
            }
        }
        List<SeasonItem> seasons = new ArrayList<>();
        JSONArray seasonItems = item.optJSONArray("seasons");
        if (seasonItems != null) {
            for (int index = 0; index < seasonItems.length(); index++) {
                JSONObject season = seasonItems.optJSONObject(index);
                // Season 0 and seasons with no episodes are left out.
                if (season == null || season.optInt("season_number", 0) <= 0
                        || season.optInt("episode_count", 0) <= 0) continue;
                int number = season.optInt("season_number");
                String name = season.optString("name", "");
                // An unnamed season gets a label such as "S2".
                if (name.isEmpty()) name = "S" + number;
                seasons.add(new SeasonItem(number, name, season.optInt("episode_count")));
            }
        }
        int runtimeMinutes = item.optInt("runtime", 0);
        // A runtime of 0 or none falls back to the first per-episode runtime, which series
        // responses list.
        if (runtimeMinutes == 0) {
            JSONArray runtimes = item.optJSONArray("episode_run_time");
            if (runtimes != null && runtimes.length() > 0) runtimeMinutes = runtimes.optInt(0, 0);
        }
        List<StudioItem> studios = new ArrayList<>();
        JSONArray productionCompanies = item.optJSONArray("production_companies");
        if (productionCompanies != null) {
            for (int index = 0; index < productionCompanies.length(); index++) {
                JSONObject company = productionCompanies.optJSONObject(index);
                // Companies without a positive id or a name are skipped.
                if (company == null || company.optInt("id", 0) <= 0
                        || company.optString("name", "").isEmpty()) continue;
                studios.add(new StudioItem(company.optInt("id"), company.optString("name")));
            }
        }
        List<ActorItem> actors = new ArrayList<>();
        JSONObject credits = item.optJSONObject("credits");
        JSONArray cast = credits == null ? null : credits.optJSONArray("cast");
        if (cast != null) {
            // Only the first 30 cast entries are examined; null or nameless ones among them reduce
            // the count.
            int maxActors = Math.min(cast.length(), 30);
            for (int index = 0; index < maxActors; index++) {
                JSONObject person = cast.optJSONObject(index);
                if (person == null || person.optString("name", "").isEmpty()) continue;
                actors.add(new ActorItem(person.optInt("id"), person.optString("name"),
                        person.optString("character", ""), person.optString("profile_path", "")));
            }
        }
        // Genres are joined as "Drama • Crime" and the language is upper-cased, e.g. "en" becomes
        // "EN"; without number_of_seasons the count of kept seasons is used.
        return new MediaDetails(media, item.optString("tagline", ""),
                TextUtils.join(" • ", genres), item.optString("status", ""),
                item.optString("original_language", "").toUpperCase(Locale.ROOT),
                runtimeMinutes, item.optInt("number_of_seasons", seasons.size()), studios, actors, seasons);
    }

    /**
     * Reads key/value pairs in order: parameters("a", "1", "b") gives {a=1}, dropping an unpaired
     * last value. No arguments give the immutable empty map, so callers must copy before adding
     * entries.
     */
    public static Map<String, String> parameters(String... values) {
        if (values.length == 0) return Collections.emptyMap();
        Map<String, String> result = new LinkedHashMap<>();
        for (int index = 0; index + 1 < values.length; index += 2) {
            result.put(values[index], values[index + 1]);
        }
        return result;
    }
}
