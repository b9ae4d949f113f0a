/*
 * Runs the chat, video-call and video-helper paths end to end under Robolectric, against the
 * shared fake backend that every test resets and signs into first. The chat tests walk the screen
 * chain from booking details through LoginActivity and ChannelAction to MessageActivity, launching
 * each activity from the intent the previous one started. They then act as the other party through
 * a second ChatClient. The video test presses the call icon and waits on the status text and on
 * finishing. The codec tests register fake AVC codecs with ShadowMediaCodecList before asking
 * CodecUtils, and the last test turns a hand-built I420 frame into a Bitmap.
 */
package com.talvomex.jobs

import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.widget.EditText
import android.widget.ListView
import com.talvomex.R
import com.talvomex.TestSupport
import com.talvomex.TestSupport.backend
import com.talvomex.TestSupport.booking
import com.talvomex.TestSupport.click
import com.talvomex.TestSupport.details
import com.talvomex.TestSupport.launch
import com.talvomex.TestSupport.started
import com.talvomex.TestSupport.text
import com.talvomex.TestSupport.waitUntil
import com.talvomex.data.Dependencies
import com.talvomex.twilio.chat.ChannelAction
import com.talvomex.twilio.chat.LoginActivity
import com.talvomex.twilio.chat.MessageActivity
import com.talvomex.twilio.video.activity.VideoActivity
import com.talvomex.ui.details.DetailsActivity
import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ChatClient
import com.twilio.chat.Message
import com.twilio.chat.StatusListener
import com.twilio.video.examples.common.CodecUtils
import com.twilio.video.examples.common.toBitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import tvi.webrtc.JavaI420Buffer
import tvi.webrtc.VideoFrame
import java.nio.ByteBuffer

/** Jobs 24-26: chat and video call with the patient, and the video helpers. */
@RunWith(RobolectricTestRunner::class)
class ChatVideoJobsTest {
    /**
     * Runs before every test, so backend data and the signed-in session from one test never carry
     * into the next.
     */
    @Before
    fun setUp() {
        TestSupport.reset()
        TestSupport.signIn()
    }

    @Test
    fun chatOpensTheBookingsChannelAndBothSidesSeeTheMessages() {
        val screen = details("booking-07")
        click(screen, R.id.details_iv_chat)
        // The intent the details screen started is replayed into a real LoginActivity, so whatever
        // extras the details screen passes reach the chat screens the same way they would on a
        // device.
        val login = launch(LoginActivity::class.java, started(screen, LoginActivity::class.java)).get()
        // Opening chat first sends the patient a notification inviting them in; it is checked
        // before any channel exists, so it cannot depend on the patient joining.
        assertEquals("Please join Chat With Grace", backend.sentNotifications[0].get("message").asString)
        val action = launch(ChannelAction::class.java, started(login, ChannelAction::class.java)).get()
        val chat = launch(MessageActivity::class.java, started(action, MessageActivity::class.java)).get()
        assertEquals("Grace Reyes", text(chat, R.id.header_tv_label))
        chat.findViewById<EditText>(R.id.message_et_text).setText("Hello Grace")
        click(chat, R.id.message_btn_send)

        // Set only inside the innermost callback, once the patient's client has fetched and joined
        // the channel; the SDK answers asynchronously, so the test polls it below.
        var patient: Channel? = null
        // A second client signed in as the patient looks the channel up by the booking id, the
        // same unique name the merchant's screen used, which proves both sides share one channel.
        ChatClient.create(chat, "patient-token", "patient-7", object : CallbackListener<ChatClient>() {
            override fun onSuccess(client: ChatClient) = client.channels.getChannel("booking-07", object : CallbackListener<Channel>() {
                override fun onSuccess(channel: Channel) = channel.join(object : StatusListener() {
                    override fun onSuccess() { patient = channel }
                })
            })
        })
        waitUntil { patient != null }
        // The unique name is the booking id, while the friendly name is a separate label, so both
        // are checked.
        assertEquals("TV1007", patient!!.friendlyName)
        var seen: List<Message> = emptyList()
        // Asks for up to 10 of the latest messages; only the merchant's message exists yet, so it
        // must be first.
        patient!!.messages.getLastMessages(10, object : CallbackListener<List<Message>>() {
            override fun onSuccess(result: List<Message>) { seen = result }
        })
        waitUntil { seen.isNotEmpty() }
        assertEquals("merchant-1", seen[0].author)
        assertEquals("Hello Grace", seen[0].messageBody)
        // The callback stays empty because the reply is checked on the merchant's screen, not on
        // the patient's side.
        patient!!.messages.sendMessage(Message.options().withBody("Hi, see you soon"), object : CallbackListener<Message>() {
            override fun onSuccess(result: Message) {}
        })
        val list = chat.findViewById<ListView>(R.id.message_lv_messages)
        // Two rows means the merchant's own message plus the patient's reply; rows read as author,
        // a colon and the body.
        waitUntil { list.adapter.count == 2 }
        assertEquals("patient-7: Hi, see you soon", list.adapter.getItem(1))
    }

    @Test
    fun aVideoCallJoinsTheBookingsRoomAndLeavingClosesIt() {
        val screen = details("booking-03")
        click(screen, R.id.details_iv_call)
        val call = launch(VideoActivity::class.java, started(screen, VideoActivity::class.java)).get()
        // The status line names the room after the booking id, so this text shows the call joined
        // the right room.
        waitUntil { text(call, R.id.video_tv_status) == "Connected to booking-03" }
        // Ending the call leaves the room and closes the screen, which the wait on isFinishing
        // confirms.
        click(call, R.id.video_btn_end)
        waitUntil { call.isFinishing }
    }

    @Test
    fun aFailedNotificationStartsNoCall() {
        val screen = details("booking-03")
        // Waits for the screen's own first load to finish before swapping the token, so only the
        // call's request sees the refused token.
        TestSupport.waitUntil { !screen.loadingDialog!!.isShowing }
        // This token is refused by the backend as expired, so the notification that must precede a
        // call fails.
        Dependencies.saveAccessToken("ended-token")
        click(screen, R.id.details_iv_call)
        TestSupport.waitUntil { !screen.loadingDialog!!.isShowing }
        // Drains every activity the screen started, one by one until the shadow returns null, so
        // no video screen can hide behind another start.
        val startedScreens = generateSequence { shadowOf(screen).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(startedScreens.contains(VideoActivity::class.java.name))
        // No notification went out, and the session-expired message is shown in a snackbar
        // instead.
        assertTrue(backend.sentNotifications.isEmpty())
        assertEquals("Your session has expired, please sign in again", TestSupport.snackbar(screen))
    }

    @Test
    fun aChannelThatCannotBeCreatedSaysSoAndCloses() {
        val screen = details("booking-01")
        click(screen, R.id.details_iv_chat)
        val login = launch(LoginActivity::class.java, started(screen, LoginActivity::class.java)).get()
        // Only the intent is taken here; ChannelAction is built by hand below, after the patient's
        // client is ready.
        val intent = started(login, ChannelAction::class.java)
        var patient: ChatClient? = null
        ChatClient.create(login, "patient-token", "patient-1", object : CallbackListener<ChatClient>() {
            override fun onSuccess(result: ChatClient) { patient = result }
        })
        waitUntil { patient != null }
        // Only create() runs, so the screen begins looking up the channel while the patient's
        // build request races it.
        val action = Robolectric.buildActivity(ChannelAction::class.java, intent).create().get()
        // The patient's side creates the booking's channel while this side looks it up.
        patient!!.channels.channelBuilder().withUniqueName("booking-01").build(object : CallbackListener<Channel>() {
            override fun onSuccess(result: Channel) {}
        })
        waitUntil { action.isFinishing }
        // The server's error text reaches the user as a toast before the screen finishes.
        assertEquals("Channel unique name already exists: booking-01", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Registers one hardware-accelerated AVC codec with a single YUV420 semi-planar color format;
     * the encoder flag decides whether it encodes or decodes.
     */
    private fun addAvcCodec(name: String, encoder: Boolean) = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
        .setName(name).setIsEncoder(encoder).setIsHardwareAccelerated(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(encoder)
            .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC) })
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)).build()).build())

    @Test
    fun h264IsSupportedWithAHardwareEncoderAndDecoder() {
        addAvcCodec("OMX.qcom.video.encoder.avc", true)
        addAvcCodec("OMX.qcom.video.decoder.avc", false)
        // H.264 counts as supported only when both a hardware encoder and a hardware decoder are
        // present.
        assertTrue(CodecUtils.isH264Supported())
    }

    @Test
    fun h264IsNotSupportedWithAnEncoderAlone() {
        addAvcCodec("OMX.qcom.video.encoder.avc", true)
        // With the decoder absent the same encoder alone is not enough.
        assertFalse(CodecUtils.isH264Supported())
    }

    @Test
    // The host's native ImageDecoder is unimplemented, so the legacy one decodes the frame's JPEG;
    // it answers a bitmap without reading the JPEG's size.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    fun anI420FrameBecomesABitmap() {
        // An 8 by 4 frame gives a 32-byte Y plane with stride 8 and two 8-byte chroma planes of 4
        // by 2 with stride 4.
        val width = 8
        val height = 4
        // Fills a direct buffer with one value, then rewinds it so the frame reads from position 0
        // rather than from the end.
        fun plane(size: Int, value: Int) = ByteBuffer.allocateDirect(size).apply { repeat(size) { put(value.toByte()) }; rewind() }
        var released = false
        // The release callback only flips a flag, so the test can see when the last reference to
        // the buffer is dropped.
        val buffer = JavaI420Buffer.wrap(width, height, plane(width * height, 120), width, plane(width * height / 4, 128), width / 2,
            plane(width * height / 4, 128), width / 2) { released = true }
        val frame = VideoFrame(buffer, 0, 0L)
        val bitmap: Bitmap? = frame.toBitmap()
        assertTrue(bitmap != null && !bitmap.isRecycled)
        // Releasing the frame drops the buffer's last reference, which must run the callback even
        // after the bitmap was made.
        frame.release()
        assertTrue(released)
    }
}
