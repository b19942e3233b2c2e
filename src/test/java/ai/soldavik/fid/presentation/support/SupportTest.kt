/*
 * Drives the SDK's support portal: menu links, the paged ticket list, the submit form, ticket
 * detail with notes and resolve, and replies. Before each test a new player signs in through
 * LoginAction, and the server is seeded with the game, character "Hero" on "S1" and error type 1
 * "Crash". Tickets are made either through ReportGameErrorAction in report() or through the submit
 * screen, then checked in the server's ticket rows filtered to this player's id. Screens open in
 * order menu, then list, then detail or submit, each step waiting until the fragment has a view
 * and no loading overlay shows. List rows are reached by scrolling a RecyclerView and waiting for
 * layout, and dialogs are found by tag among the current screen's child fragments.
 */
package ai.soldavik.fid.presentation.support

import ai.soldavik.example.ExampleGameActivity
import ai.soldavik.fid.FID
import ai.soldavik.fid.R
import ai.soldavik.fid.SCREEN
import ai.soldavik.fid.SdkTest
import ai.soldavik.fid.domain.action.LoginAction
import ai.soldavik.fid.domain.action.ReportGameErrorAction
import ai.soldavik.fid.domain.model.support.GameError
import ai.soldavik.fid.domain.model.support.GameErrorTypeInfo
import ai.soldavik.fid.presentation.support.error.ErrorDetailFragment
import ai.soldavik.fid.presentation.support.error.ErrorListFragment
import ai.soldavik.fid.presentation.support.error.ErrorReplyFragment
import ai.soldavik.fid.presentation.support.error.SubmitErrorFragment
import ai.soldavik.fid.presentation.support.menu.SupportMenuFragment
import ai.soldavik.fid.presentation.support.menu.SupportMenuViewModel
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest : SdkTest() {
    /**
     * Set from the login result's profile sub in signIn; myTickets matches ticket rows against it.
     */
    private lateinit var userId: String

    /** The player signs in through the code, and the portal knows the game, a character and an error type. */
    @Before
    fun signIn() {
        // nextInt's upper bound is exclusive, so this appends an 8-digit number from 10000000 to
        // 99999998, giving an 11-character phone such as "84912345678" that is new on each run.
        val phone = "849" + Random.nextInt(10_000_000, 99_999_999)
        server.createAccount(phone, "secret123")
        val user = runBlocking {
            // single() expects the login flow to emit exactly one result and complete.
            LoginAction()(LoginAction.LoginRV().apply { phoneNumber = phone; password = "secret123" }).single()
        }
        // Both profile and sub must be present, or the setup fails here.
        userId = user.profile!!.sub!!
        server.addGame(
            FID.config.gameCode, "Demo Quest", gameLink = "https://demo.example/", fbFanpage = "demofans",
            fbGroup = "demogroup", fbMessenger = "demochat"
        )
        server.addCharacter(FID.config.gameCode, "S1", "Hero")
        server.addErrorType(1, "Crash")
    }

    // ------------------------------------------------------------------ helpers

    private fun screen(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.flMainContent)!!

    /** The row at [position] of a list, scrolled into view first: once the list has laid out that scroll. */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        // scrollToPosition only requests a layout, so the holder is looked up only once that
        // layout has run and the row is bound.
        waitUntil { !list.isLayoutRequested && list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * With an id, the click goes to that child of view; without one, the view itself is clicked.
     */
    private fun tap(view: View, id: Int? = null) {
        // taps on one view less than 350 ms apart count once
        Thread.sleep(400)
        (if (id == null) view else view.findViewById<View>(id)).performClick()
        ExampleGameActivity.idle()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the dialog with this tag exists under the current screen and has created its
     * view, which requireView then returns.
     */
    private fun dialog(tag: String): View {
        waitUntil { screen().childFragmentManager.findFragmentByTag(tag)?.view != null }
        return (screen().childFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    /**
     * Opens the selection dialog from row formRow of the submit form and taps row choice in it;
     * the wait for the dialog to close and any load to end keeps the next choice from running on
     * stale rows.
     */
    private fun choose(formRow: Int, tag: String, choice: Int = 0) {
        tap(row(view(R.id.rclvSubmitError), formRow), R.id.tvErrorTypeItmContent)
        tap(row(dialog(tag).findViewById(R.id.rclvSelectionDlg), choice))
        waitUntil { screen().childFragmentManager.findFragmentByTag(tag) == null && !loading() }
    }

    private fun loading() = view<View>(R.id.groupMainLoading).visibility == View.VISIBLE

    /**
     * Waits for an alert and then for it to go away, so a following waitForAlert cannot read the
     * same alert twice.
     */
    private fun waitForAlert(): String {
        waitUntil { alertText() != null }
        val text = alertText()!!
        waitUntil { alertText() == null }
        return text
    }

    /**
     * With bytes, the file holds that many zero bytes and serves only as a size; without, it holds
     * a real 4 by 4 PNG.
     */
    private fun image(name: String, bytes: Int? = null): File = File(game.cacheDir, name).apply {
        if (bytes != null) writeBytes(ByteArray(bytes))
        else outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps the upload row; the device (SDK 35) grants access to photos and the picker answers with [uris]. */
    private fun pickImages(uploadRow: View, vararg uris: Uri) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        tap(uploadRow, R.id.lrtvErrorImageUploadItm)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val answer = Intent().apply {
            // The first Uri starts the clip and the rest are added as items, so two Uris give a
            // two-item ClipData; uris must not be empty, since first() throws.
            clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, answer)
        ExampleGameActivity.idle()
    }

    /** A ticket of the signed-in player, reported through the code; returns its id. */
    private fun report(description: String, images: List<File> = emptyList()): String {
        // The ticket uses the seeded server, character and error type, so it matches what the
        // portal knows.
        val error = GameError().apply {
            gameCode = FID.config.gameCode; gameServer = "S1"; nickName = "Hero"
            typeInfo = GameErrorTypeInfo().apply { type = 1 }; this.description = description
        }
        runBlocking { ReportGameErrorAction()(ReportGameErrorAction.ReportGameErrorRV(error, images)).single() }
        // Assumes the server's rows are in creation order, so the last row of this player is the
        // one just reported.
        return myTickets().last()["id"] as String
    }

    /**
     * The user id custom field is a list that holds just this player's id.
     */
    private fun myTickets() = server.ticketRows().filter { it["custom_field_userid"] == listOf(userId) }

    /**
     * Custom fields are lists of one value; single() throws if a field holds none or several.
     */
    private fun field(ticket: Map<String, Any?>, name: String) = (ticket["custom_field_$name"] as List<*>).single()

    private fun openMenu() {
        open(SCREEN.SUPPORT)
        waitUntil {
            // Waits until the menu's view model has the game info from the server, as link rows
            // depend on it.
            val menu = screen() as SupportMenuFragment
            // the game info has come
            ViewModelProvider(menu)[SupportMenuViewModel::class.java].info.name != null
        }
    }

    private fun openList(): ErrorListFragment {
        openMenu()
        // Row 5 of the menu opens the ticket list.
        tap(row(view(R.id.rclvSupportMenu), 5))
        waitUntil { (screen() as? ErrorListFragment)?.view != null && !loading() }
        return screen() as ErrorListFragment
    }

    private fun openDetail() {
        openList()
        // Row 0 is the newest ticket, the only one in tests that report one.
        tap(row(view(R.id.rclvReportList), 0))
        waitUntil { (screen() as? ErrorDetailFragment)?.view != null && !loading() }
    }

    private fun openSubmit() {
        openList()
        tap(view(R.id.btnReportListReport))
        waitUntil { (screen() as? SubmitErrorFragment)?.view != null && !loading() }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    fun theMenuOpensTheGamesLinksAndTheTicketList() {
        openMenu()
        val links = mapOf(
            0 to "fb://page/demofans", 1 to "fb://group/demogroup", 2 to "http://m.me/demochat", 4 to "https://demo.example/"
        )
        // Rows 0, 1, 2 and 4 each start an ACTION_VIEW on their link; row 3 is not checked here.
        links.forEach { (position, url) ->
            tap(row(view(R.id.rclvSupportMenu), position))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
        tap(row(view(R.id.rclvSupportMenu), 5))
        waitUntil { screen() is ErrorListFragment }
    }

    @Test
    fun listsMyTicketsAPageAtATimeAndDialsTheHotline() {
        // 21 tickets is one more than the first page, so a second page is needed.
        repeat(21) { report("ticket $it") }
        val serials = myTickets().map { it["serial"] }
        val list = openList().adapter
        assertEquals(20, list.dataList.size)
        // The list is newest first, so row 0 shows the serial of the last ticket created.
        assertEquals("Ticket #${serials.last()}", text(row(view(R.id.rclvReportList), 0), R.id.tvGameErrorItmName))

        // the second page fails once; scrolling to the end again asks for that page again
        val port = Uri.parse(FID.domain).port
        // The server is stopped so the load of the second page fails, then restarted on the port
        // from FID.domain so the SDK's base URL still reaches it.
        server.stop()
        try {
            view<RecyclerView>(R.id.rclvReportList).scrollBy(0, 100_000)
            waitForAlert()
        } finally {
            server.start(port)
        }
        // Scrolling up and back to the end asks for the failed page again.
        view<RecyclerView>(R.id.rclvReportList).scrollBy(0, -100)
        view<RecyclerView>(R.id.rclvReportList).scrollBy(0, 100_000)
        waitUntil { list.dataList.size == 21 }
        assertEquals(21, list.itemCount)
        // Row 20 is the oldest ticket, the first one reported.
        assertEquals("Ticket #${serials.first()}", text(row(view(R.id.rclvReportList), 20), R.id.tvGameErrorItmName))

        tap(view(R.id.lrtvReportListHotline))
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0123456789", dial.dataString)
    }

    @Test
    fun submitsATicketWithImagesAndTheListReloads() {
        openSubmit()
        // Form rows 1, 2 and 3 are server, character and type; choice 0 picks S1, Hero and type 1.
        choose(1, "server-selection-dialog")
        choose(2, "character-selection-dialog")
        choose(3, "type-selection-dialog")
        val description = row(view(R.id.rclvSubmitError), 4).findViewById<EditText>(R.id.edtEditTextWithLabelTypeItmContent)
        description.setText("The game closes on the map screen")
        // a word typed in the middle leaves the cursor after it
        description.setSelection(9)
        description.text.insert(9, "always ")
        ExampleGameActivity.idle()
        assertEquals(16, description.selectionStart)
        pickImages(row(view(R.id.rclvSubmitError), 5), Uri.fromFile(image("one.png")), Uri.fromFile(image("two.png")))
        // Row 7 names the second picked image.
        assertEquals("two.png", text(row(view(R.id.rclvSubmitError), 7), R.id.tvLeftRightTvLeftText))

        // With two images, the send button is in row 8.
        tap(row(view(R.id.rclvSubmitError), 8), R.id.btnErrorButtonItmSend)
        assertEquals(activity.getString(R.string.fid_report_error_success), waitForAlert())
        // After sending, the list screen reloads and shows the one new ticket.
        waitUntil { (screen() as? ErrorListFragment)?.adapter?.dataList?.size == 1 }

        val ticket = myTickets().single()
        assertEquals("S1", field(ticket, "gameserver"))
        assertEquals("Hero", field(ticket, "nickname"))
        assertEquals("1", field(ticket, "errortype"))
        assertEquals("The game always closes on the map screen", field(ticket, "content"))
        // Images come back as one string of uploaded URLs joined by semicolons.
        val images = (field(ticket, "images") as String).split(";")
        assertEquals(2, images.size)
        assertTrue(images.all { it.startsWith(FID.config.serverUrl + "uploads/") })
    }

    @Test
    fun submittingRefusesAnEmptyFieldAnOversizeImageAndASixthImage() {
        openSubmit()
        // With no images the send button is in row 6; nothing is chosen, so the server field is
        // the first refused.
        tap(row(view(R.id.rclvSubmitError), 6), R.id.btnErrorButtonItmSend)
        assertEquals(activity.getString(R.string.fid_support_empty_server), waitForAlert())

        // 2 MiB plus one byte is 2,097,153 bytes, one over 2 MiB.
        pickImages(row(view(R.id.rclvSubmitError), 5), Uri.fromFile(image("big.png", 2 * 1024 * 1024 + 1)))
        assertEquals(activity.getString(R.string.fid_support_submit_file_oversize), waitForAlert())

        pickImages(row(view(R.id.rclvSubmitError), 5), *(1..5).map { Uri.fromFile(image("shot$it.png")) }.toTypedArray())
        // With five images picked, a sixth tap shows the limit message with 5 and starts no
        // picker.
        tap(row(view(R.id.rclvSubmitError), 5), R.id.lrtvErrorImageUploadItm)
        assertEquals(activity.getString(R.string.fid_support_submit_file_max_limit_format, 5), waitForAlert())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        // None of the refused attempts created a ticket.
        assertTrue(myTickets().isEmpty())
    }

    @Test
    fun readsATicketWithItsNotesAndResolvesIt() {
        val id = report("Stuck on loading", listOf(image("proof.png")))
        server.addAdminNote(id, "We are looking into it")
        // With the first note, the ticket has 21 agent notes.
        repeat(20) { server.addAdminNote(id, "Update $it") }
        openDetail()
        val detail = view<RecyclerView>(R.id.rclvErrorDetail)
        // the info, the image title and the image, then a header and a bottom row for each of the 21 notes, once each
        assertEquals(3 + 21 * 2, detail.adapter!!.itemCount)
        assertEquals(
            activity.getString(R.string.fid_support_error_item_status_processing),
            text(row(detail, 0), R.id.tvErrorInfoItmStatus)
        )
        // Row 2 is the ticket's image; tapping it opens the preview dialog.
        tap(row(detail, 2))
        dialog("preview-error-detail")
        screen().childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismiss() }

        assertTrue(text(row(detail, 3), R.id.tvSupportChatItmContent).endsWith("We are looking into it"))
        // Row 4 is the bottom row of the first note, which holds the resolve action.
        tap(row(detail, 4), R.id.lrtvSupportChatItmResolve)
        tap(dialog("confirm-resolve"), R.id.tvDialogConfirmActionYes)
        // The server row must reach status 3 before the detail is checked for the done label.
        waitUntil { myTickets().single()["status"] == 3 && !loading() }
        val done = activity.getString(R.string.fid_support_error_item_status_done)
        waitUntil { text(row(detail, 0), R.id.tvErrorInfoItmStatus) == done }
        // Once resolved, the first note's resolve action is hidden.
        assertEquals(View.GONE, row(detail, 4).findViewById<View>(R.id.lrtvSupportChatItmResolve).visibility)

        tap(view(R.id.btnErrorDetailBack))
        waitUntil { (screen() as? ErrorListFragment)?.view != null }
        // Going back, the list row shows the new status without a fresh open.
        assertEquals(done, text(row(view(R.id.rclvReportList), 0), R.id.tvGameErrorItmStatus))
    }

    @Test
    fun aRecreatedTicketScreenKeepsThePreviewAndClosesTheConfirmation() {
        val id = report("Stuck on loading", listOf(image("proof.png")))
        server.addAdminNote(id, "We are looking into it")
        openDetail()
        tap(row(view(R.id.rclvErrorDetail), 2))
        dialog("preview-error-detail")
        // With the preview open, a recreate must bring the preview back.
        sdk.recreate()
        dialog("preview-error-detail")
        screen().childFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { it.dismiss() }

        tap(row(view(R.id.rclvErrorDetail), 4), R.id.lrtvSupportChatItmResolve)
        dialog("confirm-resolve")
        // With the confirmation open, a recreate must close it instead.
        sdk.recreate()
        // the re-created confirmation has nobody to answer, so it closes and the player asks again
        waitUntil { (screen() as? ErrorDetailFragment)?.view != null && screen().childFragmentManager.findFragmentByTag("confirm-resolve") == null }
        tap(row(view(R.id.rclvErrorDetail), 4), R.id.lrtvSupportChatItmResolve)
        tap(dialog("confirm-resolve"), R.id.tvDialogConfirmActionYes)
        waitUntil { myTickets().single()["status"] == 3 }
    }

    /**
     * Opens the reply screen on a ticket with an agent's note; returns the ticket's id.
     */
    private fun openReply(): String {
        val id = report("Lost my items")
        server.addAdminNote(id, "Which items?")
        openDetail()
        // This ticket has no image, so rows are info 0, note header 1 and note bottom 2, which
        // holds the reply action.
        tap(row(view(R.id.rclvErrorDetail), 2), R.id.lrtvSupportChatItmReply)
        waitUntil { (screen() as? ErrorReplyFragment)?.view != null }
        return id
    }

    @Test
    fun repliesToATicketWithAnImage() {
        val id = openReply()

        val reply = view<RecyclerView>(R.id.rclvSupportChatReply)
        // Row 0 of the reply form is the text field.
        row(reply, 0).findViewById<TextView>(R.id.edtEditTextWithLabelTypeItmContent).text = "A sword and a shield"
        // a picker that hands back a content Uri
        val shot = Uri.parse("content://media/external/images/media/77")
        val sword = image("sword.png")
        // The content resolver serves the PNG's bytes for the content Uri the picker returns.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(shot) { sword.inputStream() }
        pickImages(row(reply, 1), shot)
        // The picked image adds a row, bringing the reply list to 3.
        waitUntil { reply.adapter!!.itemCount == 3 }
        tap(view(R.id.btnErrorReplyReply))

        waitUntil { (screen() as? ErrorDetailFragment)?.view != null && !loading() }
        // The last note is the player's reply, after the agent's question.
        val note = server.noteTexts(id).last()
        assertTrue(note.startsWith("A sword and a shield"))
        // The image is sent as a label_images: entry with its uploaded URL.
        assertTrue(note.contains("label_images:" + FID.config.serverUrl + "uploads/"))
        // the detail shows the player's note, with its image row under it
        assertTrue(text(row(view(R.id.rclvErrorDetail), 3), R.id.tvSupportChatItmContent).endsWith("A sword and a shield"))
        assertEquals(7, view<RecyclerView>(R.id.rclvErrorDetail).adapter!!.itemCount)
    }

    @Test
    fun anEmptyReplyIsRefused() {
        val id = openReply()
        tap(view(R.id.btnErrorReplyReply))
        assertEquals(activity.getString(R.string.fid_support_empty_description), waitForAlert())
        // The refused reply left only the agent's note on the ticket.
        assertEquals(listOf("Which items?"), server.noteTexts(id))
    }
}
