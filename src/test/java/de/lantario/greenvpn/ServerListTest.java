/*
 * Opens the server list from the main screen and checks its rows: the country header, the signal
 * image and the check image. It then connects by tapping a row or the top best-server row. The
 * tall screen qualifier lets all seven rows be laid out, which openList waits for.
 */
package de.lantario.greenvpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.lantario.greenvpn.shuhang.DPTool;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w400dp-h1200dp")
public class ServerListTest extends AppTestBase {
    private RecyclerView openList(int id) {
        click(id);
        // A one-slot array lets the lambda store the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> (list[0] = main.findViewById(R.id.sh_server_list_list)) != null && list[0].getChildCount() == 7);
        return list[0];
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int image(View row, int id) {
        // Reads, through the drawable's Robolectric shadow, the resource id the drawable was
        // created from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void pick(RecyclerView list, int position) {
        row(list, position).performClick();
        // The permission request is answered with RESULT_OK so the connection can proceed.
        answerPermission(main, Activity.RESULT_OK);
        // Waits until the status reaches 2 with the service connected to the picked row's IP, then
        // until the list closes.
        waitFor(() -> DPTool.NowVpnStatus == 2 && DPTool.Servers.get(position).getIp().equals(service.connectedIp));
        waitFor(() -> main.findViewById(R.id.sh_server_list_list) == null);
    }

    @Test
    public void listGroupsByCountryShowsSignalsAndConnectsToThePick() {
        startMain();
        RecyclerView list = openList(R.id.sh_main_layout_not_connected_random);
        // Row 1 is New York, the first United States server, so it shows the country. Row 2, Los
        // Angeles, shares that country and hides it.
        TextView newYorkCountry = row(list, 1).findViewById(R.id.sh_server_cell_country);
        assertEquals(View.VISIBLE, newYorkCountry.getVisibility());
        assertEquals("United States", newYorkCountry.getText().toString());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.sh_server_cell_country).getVisibility());
        // Frankfurt (row 4) gets no echo while London (row 3) does, so their signal images differ.
        assertEquals(R.mipmap.mj_signal2, image(row(list, 4), R.id.sh_server_cell_image_signal));
        assertEquals(R.mipmap.mj_signal3, image(row(list, 3), R.id.sh_server_cell_image_signal));

        pick(list, 3);
        list = openList(R.id.sh_main_connect_country_map_top);
        assertEquals(R.mipmap.mj_check, image(row(list, 3), R.id.sh_server_cell_image_check));
        // Row 5 (Tokyo) is not the connected server, so it shows the plain background.
        assertEquals(R.drawable.corner_bg_white1, image(row(list, 5), R.id.sh_server_cell_image_check));
        assertEquals("Now Connected", ((TextView) main.findViewById(R.id.sh_server_list_top_text)).getText().toString());

        // picking another one while connected switches to it
        pick(list, 5);
    }

    @Test
    public void topRowConnectsToTheBestServer() throws Exception {
        startMain();
        openList(R.id.sh_main_layout_not_connected_random);
        click(R.id.sh_server_list_top_layout);
        answerPermission(main, Activity.RESULT_OK);
        waitFor(() -> DPTool.NowVpnStatus == 2);
        assertEquals(DPTool.Servers.get(api.getBestPingIndex()).getIp(), service.connectedIp);
    }
}
