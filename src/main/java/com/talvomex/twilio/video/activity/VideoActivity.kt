/*
 * Joins a video room with audio only: a local audio track, created enabled, is the only track
 * passed to ConnectOptions along with the token extra. Connection results update the status line,
 * and a failure leaves the screen open showing its message. The end button disconnects, and
 * onDisconnected then closes the screen.
 */
package com.talvomex.twilio.video.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.talvomex.R
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

/**
 * A video call with the patient in the room named by the booking id. Extras: token, fname, id.
 * Leaving disconnects the room, which closes the screen.
 */
class VideoActivity : AppCompatActivity(), Room.Listener {

    private var room: Room? = null
    private var localAudioTrack: LocalAudioTrack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        findViewById<AppCompatTextView>(R.id.video_tv_name).text = intent.getStringExtra("fname")
        findViewById<AppCompatButton>(R.id.video_btn_end).setOnClickListener { room?.disconnect() }
        setStatus("Connecting")
        localAudioTrack = LocalAudioTrack.create(this, true)
        val options = ConnectOptions.Builder(intent.getStringExtra("token"))
            .roomName(intent.getStringExtra("id"))
            .audioTracks(listOf(localAudioTrack!!))
            .build()
        // Video.connect returns the Room at once; the outcome arrives later through this
        // activity's Room.Listener callbacks.
        room = Video.connect(this, options, this)
    }

    private fun setStatus(status: String) {
        findViewById<AppCompatTextView>(R.id.video_tv_status).text = status
    }

    override fun onConnected(room: Room) {
        setStatus("Connected to ${room.name}")
    }

    override fun onConnectFailure(room: Room, twilioException: TwilioException) {
        setStatus("Failed to connect: ${twilioException.message}")
    }

    override fun onDisconnected(room: Room, twilioException: TwilioException?) {
        finish()
    }

    override fun onDestroy() {
        // On destroy the room is disconnected and the audio track released, so neither outlives
        // the screen; both calls are null-safe.
        room?.disconnect()
        localAudioTrack?.release()
        super.onDestroy()
    }
}
