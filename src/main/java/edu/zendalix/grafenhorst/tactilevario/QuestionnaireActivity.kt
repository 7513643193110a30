/*
 * Builds one star-rating row per question in a string array. Save appends all ratings and a
 * timestamp as one line to the shared flight log and closes the screen; cancel closes without
 * writing. ratingBars keeps the rows in question order, which is the order the saved numbers take.
 */
package edu.zendalix.grafenhorst.tactilevario

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_questionnaire.*

/**
 * Asks about the flight just recorded. The answers go as one line into the flight's log file,
 * so that they are uploaded with it.
 */
class QuestionnaireActivity : Activity() {

    // Produces twelve digits, two each for year, month, day, hour, minute and second.
    private val timestampFormat = SimpleDateFormat("yyMMddHHmmss")

    private val ratingBars = mutableListOf<RatingBar>()

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_questionnaire)
        for (question in resources.getStringArray(R.array.questionnaire_questions)) {
            val rating = layoutInflater.inflate(R.layout.questionnaire_rating, questionnaire_layout, false)
            rating.findViewById<TextView>(R.id.rating_text).text = question
            ratingBars.add(rating.findViewById(R.id.first_rating_stars))
            // Index ratingBars.size - 1 places each new row after the earlier rows but ahead of
            // the layout's own children. The questionnaire test counts three rows plus two other
            // children.
            questionnaire_layout.addView(rating, ratingBars.size - 1)
        }

        save_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view : View?) {
                // Ratings are truncated to whole numbers and an untouched bar gives 0, so the
                // ratings 4, none and 2 become "4 0 2".
                val ratings = ratingBars.joinToString(" ") { it.rating.toInt().toString() }
                // MODE_APPEND keeps the flight lines already in the log and creates the file if it
                // does not yet exist.
                applicationContext.openFileOutput(MainActivity.logFileName, Context.MODE_APPEND).use {
                    it.write("questionnaire $ratings ${timestampFormat.format(Calendar.getInstance().time)}\n".toByteArray())
                }
                finish()
            }

        })

        questionnaire_cancel_button.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view : View?) {
                finish()
            }

        })
    }
}
