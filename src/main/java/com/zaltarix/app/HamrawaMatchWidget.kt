/*
 * Renders a home-screen match widget from values stored through the home_widget plugin, showing
 * one of four panels: live, finished, countdown or summary. render first hides every panel and the
 * open button. A when over status and kickoff time then makes one panel visible and fills its
 * texts. A second when with the same conditions picks the destination attached to every tap
 * intent, and onUpdate calls render for each widget id.
 */
package com.zaltarix.app

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import es.antonborri.home_widget.HomeWidgetPlugin

/**
 * Hamrawa match widget.
 * يقرأ حالة المباراة من بيانات home_widget
 * ويختار عرض من 4: ملخص / عدّ تنازلي / مباشر / نهاية.
 */
class HamrawaMatchWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, mgr: AppWidgetManager, ids: IntArray) {
        for (id in ids) render(context, mgr, id)
    }

    companion object {
        private val LIVE = setOf("1H", "HT", "2H", "ET", "BT", "P", "SUSP", "INT", "LIVE")
        private val FINISHED = setOf("FT", "AET", "PEN")

        fun render(context: Context, mgr: AppWidgetManager, widgetId: Int) {
            val views = RemoteViews(context.packageName, R.layout.hamrawa_match_widget)
            val p = HomeWidgetPlugin.getData(context)

            // Missing keys fall back to defaults, so every text view gets a non-null string;
            // uppercasing lets lowercase status codes still match LIVE and FINISHED.
            val status     = (p.getString("status", "") ?: "").uppercase()
            val home       = p.getString("home_name", "مولودية وهران") ?: "مولودية وهران"
            val away       = p.getString("away_name", "—") ?: "—"
            val hScore     = p.getString("home_score", "0") ?: "0"
            val aScore     = p.getString("away_score", "0") ?: "0"
            val minute     = p.getString("minute", "") ?: ""
            // Kickoff is treated as epoch seconds, since it is compared with milliseconds divided
            // by 1000; 0 means no kickoff is known.
            val kickoffTs  = p.getLong("kickoff_ts", 0L)
            val lastEvent  = p.getString("last_event", "") ?: ""
            val news       = p.getString("news", "") ?: ""
            val rank       = p.getString("rank", "") ?: ""
            val motm       = p.getString("motm", "") ?: ""

            // Seconds until kickoff; this goes negative once kickoff has passed, for example -1000
            // for a kickoff 1000 seconds ago.
            val secs = kickoffTs - System.currentTimeMillis() / 1000

            // All panels start hidden so that only the branch chosen below becomes visible.
            views.setViewVisibility(R.id.state_summary, View.GONE)
            views.setViewVisibility(R.id.state_countdown, View.GONE)
            views.setViewVisibility(R.id.state_live, View.GONE)
            views.setViewVisibility(R.id.state_finished, View.GONE)
            views.setViewVisibility(R.id.w_open_btn, View.GONE)

            // Branch order matters: status is checked before time, so a live or finished match
            // never shows the countdown.
            when {
                status in LIVE -> {
                    views.setViewVisibility(R.id.state_live, View.VISIBLE)
                    views.setTextViewText(R.id.live_minute, if (minute.isNotEmpty()) "$minute'" else "مباشر")
                    views.setTextViewText(R.id.live_score, "$home  $hScore - $aScore  $away")
                    views.setTextViewText(R.id.live_event, if (lastEvent.isNotEmpty()) "⚽ $lastEvent" else " ")
                }
                status in FINISHED -> {
                    views.setViewVisibility(R.id.state_finished, View.VISIBLE)
                    views.setTextViewText(R.id.fin_score, "$home  $hScore - $aScore  $away")
                    views.setTextViewText(R.id.fin_motm,
                        if (motm.isNotEmpty()) "⭐ رجل المباراة: $motm" else "🔴⚪ حمراوة للأبد")
                }
                // The countdown covers only the last 30 minutes: secs 1800 shows 30:00, while secs
                // 0 or 1801 fall through to the summary.
                kickoffTs > 0 && secs in 1..1800 -> {
                    views.setViewVisibility(R.id.state_countdown, View.VISIBLE)
                    views.setTextViewText(R.id.cd_timer, fmtCountdown(secs))
                }
                else -> {
                    views.setViewVisibility(R.id.state_summary, View.VISIBLE)
                    views.setViewVisibility(R.id.w_open_btn, View.VISIBLE)
                    views.setTextViewText(R.id.sum_teams, "$home 🆚 $away")
                    // A passed kickoff gives negative secs, which are clamped to 0 so the text
                    // reads 0 minutes.
                    views.setTextViewText(R.id.sum_countdown,
                        if (kickoffTs > 0) "⏳ ${fmtDaysHours(maxOf(0L, secs))}" else "⏳ قريباً")
                    views.setTextViewText(R.id.sum_news,
                        if (news.isNotEmpty()) news else "تابع آخر أخبار الحمراوة")
                    views.setTextViewText(R.id.sum_rank,
                        if (rank.isNotEmpty()) "🏆 $rank" else "🏆 الترتيب في التطبيق")
                }
            }

            // ضغطة → افتح التطبيق على الشاشة المناسبة عبر dest param
            val dest = when {
                status in LIVE -> "live"
                // Uses the same conditions as the display branches above; a finished status goes
                // to "home".
                status in FINISHED -> "home"
                kickoffTs > 0 && secs in 1..1800 -> "match_room"
                else -> "home"
            }
            // Request codes 1 to 5 keep these five PendingIntents distinct even though their
            // intents are identical.
            views.setOnClickPendingIntent(R.id.state_summary,   openApp(context, dest, 1))
            views.setOnClickPendingIntent(R.id.state_countdown, openApp(context, dest, 2))
            views.setOnClickPendingIntent(R.id.state_live,      openApp(context, dest, 3))
            views.setOnClickPendingIntent(R.id.state_finished,  openApp(context, dest, 4))
            views.setOnClickPendingIntent(R.id.w_open_btn,      openApp(context, dest, 5))

            mgr.updateAppWidget(widgetId, views)
        }

        /**
         * Produces minutes and seconds, so 605 gives 10:05; minutes are not wrapped at 60.
         */
        private fun fmtCountdown(secs: Long): String =
            "%02d:%02d".format(secs / 60, secs % 60)

        /**
         * Shows the two largest units: 90061 gives 1 day 1 hour with minutes dropped, 3720 gives 1
         * hour 2 minutes, and 59 gives 0 minutes.
         */
        private fun fmtDaysHours(secs: Long): String {
            val d = secs / 86400
            val h = (secs % 86400) / 3600
            val m = (secs % 3600) / 60
            return when {
                d > 0 -> "$d يوم $h ساعة"
                h > 0 -> "$h ساعة $m دقيقة"
                else  -> "$m دقيقة"
            }
        }

        private fun openApp(context: Context, dest: String, req: Int): PendingIntent {
            val intent = context.packageManager
                .getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    action = Intent.ACTION_VIEW
                    putExtra("widget_dest", dest)
                    data = Uri.parse("hamrawa://widget/$dest")
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                ?: Intent()
            return PendingIntent.getActivity(
                context, req, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }
    }
}
