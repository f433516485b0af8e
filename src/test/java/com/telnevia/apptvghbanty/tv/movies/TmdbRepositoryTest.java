package com.telnevia.apptvghbanty.tv.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnevia.apptvghbanty.Background;
import com.telnevia.apptvghbanty.LocalServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmdbRepositoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private TmdbRepository repository;

    private static final class Result<T> implements TmdbRepository.ResultCallback<T> {
        T value;
        Exception error;

        @Override public void onSuccess(T result) { value = result; }
        @Override public void onError(Exception exception) { error = exception; }
    }

    /** Seeds the cached remote config with one "tmdb" entry; the repository reads it when built. */
    private void configure(String tmdb) {
        app.getSharedPreferences("voltra_remote_config", 0).edit().putString("app_config_v2",
                ("{'schema_version':1,'servers':{'movies':[{'id':'tmdb'," + tmdb + "}]}}").replace('\'', '"'))
                .commit();
        repository = new TmdbRepository(app, Locale.FRENCH);
    }

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        configure("'api_url':' " + server.url("/3/") + " ','referer':'https://ref.example','origin':' ',"
                + "'headers':{'X-Key':' k ','Referer':'https://old.example'}");
    }

    @After
    public void stop() {
        repository.shutdown();
        server.close();
    }

    private void reply(String path, String body) {
        server.reply("/3" + path, 200, body.replace('\'', '"'));
    }

    private static <T> Result<T> run(Consumer<Result<T>> call) {
        Result<T> result = new Result<>();
        call.accept(result);
        Background.waitFor(() -> result.value != null || result.error != null);
        return result;
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) titles.add(item.getTitle() + ":" + item.getMediaType());
        return titles;
    }

    @Test
    public void listPageKeepsMoviesAndSeriesWithPostersAndSendsConfiguredRequest() {
        reply("/discover/movie", "{'page':2,'total_pages':0,'results':["
                + "{'id':1,'title':'Kept','poster_path':'/k.jpg','backdrop_path':null},{'id':2,'title':'Adult','poster_path':'/a.jpg','adult':true},"
                + "{'id':3,'title':'No poster','poster_path':null},{'id':4,'title':'Blank','poster_path':''},"
                + "{'id':5,'name':'Show','poster_path':'/s.jpg','media_type':'tv','first_air_date':'2020-01-01'},"
                + "{'id':6,'name':'Person','poster_path':'/p.jpg','media_type':'person'}]}");
        Result<MediaPage> page = run(result -> repository.loadMediaPage("/discover/movie", "movie",
                TmdbRepository.parameters("with_genres", "16", "page", "9"), 0, result));
        assertEquals(Arrays.asList("Kept:movie", "Show:tv"), titles(page.value.getItems()));
        assertEquals("2020-01-01", page.value.getItems().get(1).getReleaseDate());
        assertEquals("", page.value.getItems().get(0).getBackdropPath());
        assertEquals(2, page.value.getPage());
        assertEquals(1, page.value.getTotalPages());

        LocalServer.Request request = server.requests.get(0);
        assertEquals("/3/discover/movie", request.path);
        assertEquals("with_genres=16&page=1&language=fr-FR&include_adult=false&api_key=YOUR_TMDB_API_KEY",
                request.query);
        assertEquals("application/json", request.header("Accept"));
        assertEquals("k", request.header("X-Key"));
        assertEquals("https://ref.example", request.header("Referer"));
        assertNull(request.header("Origin"));

        Result<List<MediaItem>> first = run(result -> repository.loadMedia("/discover/movie", "movie",
                Collections.emptyMap(), result));
        assertEquals(2, first.value.size());
    }

    @Test
    public void searchesMoviesSeriesAndMixedResults() {
        reply("/search/movie", "{'results':[{'id':1,'title':'Film','poster_path':'/f.jpg'}]}");
        reply("/search/tv", "{'results':[{'id':2,'name':'Series','poster_path':'/s.jpg'}]}");
        reply("/search/multi", "{'results':[{'id':3,'title':'Film','poster_path':'/f.jpg','media_type':'movie'},"
                + "{'id':4,'name':'Series','poster_path':'/s.jpg','media_type':'tv'},"
                + "{'id':5,'name':'Person','poster_path':'/p.jpg','media_type':'person'},"
                + "{'id':6,'title':'Untyped','poster_path':'/u.jpg'}]}");
        Result<List<MediaItem>> movies = run(result -> repository.searchMedia("star wars", null, result));
        assertEquals(Arrays.asList("Film:movie"), titles(movies.value));
        assertTrue(server.requests.get(0).query.startsWith("query=star+wars&language=fr-FR&"));
        Result<List<MediaItem>> series = run(result -> repository.searchMedia("x", "tv", result));
        assertEquals(Arrays.asList("Series:tv"), titles(series.value));
        Result<List<MediaItem>> mixed = run(result -> repository.searchMixedMedia("x", result));
        assertEquals(Arrays.asList("Film:movie", "Series:tv"), titles(mixed.value));
    }

    @Test
    public void detailsCarryCreditsAndAdultTitlesAreBlocked() {
        reply("/tv/7", "{'id':7,'name':'Show','original_language':'en','episode_run_time':[42],"
                + "'genres':[{'name':'Drama'},{'name':''},{'name':'Crime'}],"
                + "'seasons':[{'season_number':0,'episode_count':3},{'season_number':1,'episode_count':8,'name':'One'},"
                + "{'season_number':2,'episode_count':0},{'season_number':3,'episode_count':5}],"
                + "'production_companies':[{'id':1,'name':'Studio'},{'id':0,'name':'None'}],"
                + "'credits':{'cast':[{'id':9,'name':'Ann','character':'Kay','profile_path':'/a.jpg'},{'id':10}]}}");
        reply("/movie/8", "{'id':8,'title':'Adult','adult':true}");
        Result<MediaDetails> result = run(callback -> repository.loadDetails(7, "tv", callback));
        MediaDetails details = result.value;
        assertTrue(server.requests.get(0).query.contains("append_to_response=credits"));
        assertEquals("Show", details.getMedia().getTitle());
        assertEquals("Drama • Crime", details.getGenres());
        assertEquals("EN", details.getLanguage());
        assertEquals(42, details.getRuntimeMinutes());
        assertEquals(2, details.getNumberOfSeasons());
        assertEquals("One", details.getSeasons().get(0).getName());
        assertEquals("S3", details.getSeasons().get(1).getName());
        assertEquals(1, details.getStudios().size());
        assertEquals(1, details.getActors().size());
        assertEquals("Kay", details.getActors().get(0).getCharacter());

        Result<MediaDetails> adult = run(callback -> repository.loadDetails(8, "movie", callback));
        assertTrue(adult.error instanceof SecurityException);
    }

    @Test
    public void recommendationsFollowTheTitlesType() {
        reply("/tv/7/recommendations", "{'results':[{'id':2,'name':'Next','poster_path':'/n.jpg'}]}");
        Result<List<MediaItem>> result = run(callback -> repository.loadRecommendations(7, "tv", callback));
        assertEquals(Arrays.asList("Next:tv"), titles(result.value));
    }

    @Test
    public void popularActorsArePagedDeDuplicatedAndLimited() {
        String people = "{'total_pages':9,'results':[{'id':1,'name':'Ann','profile_path':'/a.jpg',"
                + "'known_for_department':'Acting','known_for':[{'title':'One'},{'name':'Two'},"
                + "{'title':'Adult','adult':true},{'title':'Four'}]},"
                + "{'id':2,'name':'Dan','profile_path':'/d.jpg','known_for_department':'Directing'},"
                + "{'id':3,'name':'Ada','profile_path':'/x.jpg','known_for_department':'Acting','adult':true},"
                + "{'id':4,'name':'Pat','profile_path':null,'known_for_department':'Acting'},"
                + "{'id':5,'name':'Eve','profile_path':'/e.jpg','known_for_department':'acting'},"
                + "{'id':1,'name':'Ann','profile_path':'/a.jpg','known_for_department':'Acting'}]}";
        reply("/person/popular", people);
        Result<List<ActorItem>> all = run(callback -> repository.loadPopularActors(10, callback));
        assertEquals(2, all.value.size());
        assertEquals("One • Two", all.value.get(0).getCharacter());
        assertEquals("Eve", all.value.get(1).getName());
        // At most five pages, each asked for once.
        assertEquals(5, server.requests.size());
        assertTrue(server.requests.get(4).query.contains("page=5"));

        server.requests.clear();
        Result<List<ActorItem>> one = run(callback -> repository.loadPopularActors(0, callback));
        assertEquals(1, one.value.size());
        assertEquals(1, server.requests.size());

        server.requests.clear();
        reply("/person/popular", people.replace("'total_pages':9", "'total_pages':2"));
        Result<List<ActorItem>> twoPages = run(callback -> repository.loadPopularActors(10, callback));
        assertEquals(2, twoPages.value.size());
        assertEquals(2, server.requests.size());
    }

    @Test
    public void personCreditsAreSortedByPopularityAndDeDuplicated() {
        reply("/person/3/combined_credits", "{'cast':["
                + "{'id':1,'media_type':'movie','title':'Low','poster_path':'/l.jpg','popularity':1},"
                + "{'id':1,'media_type':'tv','name':'Series','poster_path':'/s.jpg','popularity':5},"
                + "{'id':2,'media_type':'movie','title':'Top','poster_path':'/t.jpg','popularity':9},"
                + "{'id':1,'media_type':'movie','title':'Low again','poster_path':'/l.jpg','popularity':3},"
                + "{'id':4,'media_type':'movie','title':'No poster','poster_path':null,'popularity':99},"
                + "{'id':5,'media_type':'person','title':'Self','poster_path':'/p.jpg','popularity':50}]}");
        Result<List<MediaItem>> credits = run(callback -> repository.loadPersonCredits(3, callback));
        assertEquals(Arrays.asList("Top:movie", "Series:tv", "Low again:movie"), titles(credits.value));
    }

    @Test
    public void seasonEpisodesFallBackToTheirPosition() {
        reply("/tv/7/season/2", "{'episodes':[{'episode_number':4,'name':'Four','runtime':30},'x',{'name':'Third'}]}");
        Result<List<EpisodeItem>> episodes = run(callback -> repository.loadSeasonEpisodes(7, 2, callback));
        assertEquals(2, episodes.value.size());
        assertEquals(30, episodes.value.get(0).getRuntimeMinutes());
        assertEquals(3, episodes.value.get(1).getEpisodeNumber());
        assertEquals("Third", episodes.value.get(1).getName());
    }

    @Test
    public void failedRepliesAndDisabledConfigReachOnError() {
        server.reply("/3/movie/popular", 500, "{\"results\":[]}");
        reply("/movie/top_rated", "{'page':1}");
        Result<MediaPage> failed = run(callback -> repository.loadMediaPage("/movie/popular", "movie",
                Collections.emptyMap(), 1, callback));
        assertTrue(failed.error instanceof IOException);
        Result<MediaPage> noResults = run(callback -> repository.loadMediaPage("/movie/top_rated", "movie",
                Collections.emptyMap(), 1, callback));
        assertTrue(noResults.error != null);

        repository.shutdown();
        configure("'enabled':false,'api_url':'" + server.url("/3") + "'");
        server.requests.clear();
        Result<List<MediaItem>> disabled = run(callback -> repository.searchMixedMedia("x", callback));
        assertTrue(disabled.error instanceof IOException);
        assertTrue(server.requests.isEmpty());
    }
}
