// Stand-in for Play Games (a game's server, not rebuilt here): keeps each account's best submitted
// score per leaderboard in the app's private preferences and hands the leaderboard intent in a
// completed Task.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    private final SharedPreferences scores;
    private final String player;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        scores = context.getSharedPreferences("standin_games", Context.MODE_PRIVATE);
        player = account.getEmail();
    }

    public void submitScore(String leaderboardId, int score) {
        String key = leaderboardId + "/" + player;
        if (score > scores.getInt(key, Integer.MIN_VALUE)) scores.edit().putInt(key, score).commit();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra("leaderboardId", leaderboardId));
    }
}
