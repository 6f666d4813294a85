/*
 * Adds, edits and deletes a doctor's common phrases through the phrase list and its editor screen,
 * then checks both the list and the CommunLangage rows stored by LitePal. The edit helper drives
 * the editor that the list has just started and hands its result back to the list. Every click
 * that opens the editor must therefore come right before an edit call.
 */
package com.calvidor.zzq.zygdoctor.myself;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ServersTest;
import com.calvidor.zzq.zygdoctor.Stage;
import com.calvidor.zzq.zygdoctor.db.CommunLangage;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class CommunLangageActivityTest extends ServersTest {
    /** opens the editor from the phrase list, types the text and returns the result to the list */
    private static void edit(Activity phrases, String text) {
        // Takes the editor started by the latest click on the phrase list.
        Activity editor = Stage.nextStarted();
        EditText input = (EditText) editor.findViewById(R.id.et_communlg);
        input.setText(text);
        editor.findViewById(R.id.btn_sure).performClick();
        ShadowActivity shadow = Shadows.shadowOf(editor);
        // Hands the editor's result code and intent to the phrase list, which then shows the saved
        // text as it would once the editor closed.
        Shadows.shadowOf(phrases).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void phrasesAreAddedEditedAndDeleted() {
        Stage.hospital.addDoctor("12600000000", "abc123", "曹医生");
        MainActivity main = Stage.logIn("12600000000", "abc123");
        main.findViewById(R.id.id_bottom_button_myself).performClick();
        main.findViewById(R.id.setting_cyy).performClick();
        Activity phrases = Stage.nextStarted();
        ListView list = (ListView) phrases.findViewById(R.id.list_communlangage);

        // Pressed before the list enters select mode, this button opens the editor for a new
        // phrase.
        phrases.findViewById(R.id.btn_add_or_delete_langage).performClick();
        edit(phrases, "请按时服药");
        phrases.findViewById(R.id.btn_add_or_delete_langage).performClick();
        edit(phrases, "注意休息");
        assertEquals(2, list.getCount());
        // Tapping row 0 opens the editor on the first phrase, which is then changed to a new text.
        Shadows.shadowOf(list).performItemClick(0);
        edit(phrases, "请饭后服药");

        // After the title's right button, checking the second row and pressing the add-or-delete
        // button is expected to remove that row.
        phrases.findViewById(R.id.in_communlangage_title).findViewById(R.id.id_title_right).performClick();
        Shadows.shadowOf(list).populateItems();
        View second = list.getChildAt(1);
        second.findViewById(R.id.chk_selects).performClick();
        phrases.findViewById(R.id.btn_add_or_delete_langage).performClick();

        // Only the edited first phrase remains, both in the database and in the list.
        List<CommunLangage> stored = DataSupport.findAll(CommunLangage.class);
        assertEquals(1, stored.size());
        assertEquals("请饭后服药", stored.get(0).getLangageMsg());
        assertEquals(1, list.getCount());
    }
}
