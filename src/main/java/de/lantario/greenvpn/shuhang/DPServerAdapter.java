/*
 * Binds one `DPServerEntity` into a server-list cell. The country flag and name show only on an
 * entity marked first, the city always shows, the signal icon is chosen from the ping time, and a
 * check mark marks the row currently connected.
 */
package de.lantario.greenvpn.shuhang;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.lantario.greenvpn.R;

import java.util.HashMap;
import java.util.Map;

public class DPServerAdapter extends BaseQuickAdapter<DPServerEntity, BaseViewHolder> {

    /**
     * Icon-name to drawable-id lookup built by pairing `DPTool.icons[i]` with
     * `DPTool.imageIds[i]`. `imageIds` must be at least as long as `icons`, or the constructor's
     * loop reads past its end.
     */
    private Map<String, Integer> iconMap = new HashMap<>();

    public DPServerAdapter() {
        super(R.layout.sh_server_cell);
        for (int i = 0; i < DPTool.icons.length; i++) {
            iconMap.put(DPTool.icons[i], DPTool.imageIds[i]);
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DPServerEntity serverEntity) {
        ImageView mapImg = baseViewHolder.getView(R.id.sh_server_cell_image_map);
        TextView countryText = baseViewHolder.getView(R.id.sh_server_cell_country);
        TextView cityText = baseViewHolder.getView(R.id.sh_server_cell_city);
        ImageView signalImg = baseViewHolder.getView(R.id.sh_server_cell_image_signal);
        ImageView checkImg = baseViewHolder.getView(R.id.sh_server_cell_image_check);

        if (serverEntity.isFirst()) {
            mapImg.setVisibility(View.VISIBLE);
            countryText.setVisibility(View.VISIBLE);
            // The entity's icon must be a key in `iconMap`: a missing key returns null, and
            // unboxing it for `setImageResource` throws.
            mapImg.setImageResource(iconMap.get(serverEntity.getIcon()));
            countryText.setText(serverEntity.getCountry());
        } else {
            // `GONE` rather than `INVISIBLE` collapses the header's space, so non-first rows show
            // only city, signal and check.
            mapImg.setVisibility(View.GONE);
            countryText.setVisibility(View.GONE);
        }

        cityText.setText(serverEntity.getCity());

        // The limit is inclusive: a ping of 5000 gets `mj_signal3`, while 5001 gets `mj_signal2`.
        if (serverEntity.getPingTime() <= 5000) {
            signalImg.setImageResource(R.mipmap.mj_signal3);
        } else {
            signalImg.setImageResource(R.mipmap.mj_signal2);
        }

        // Both branches set the image so a recycled cell never keeps an old check mark. The check
        // appears only when `NowVpnStatus` is 2 and `NowConnectIndex` equals this row's adapter
        // position.
        if (DPTool.NowVpnStatus == 2 && DPTool.NowConnectIndex == baseViewHolder.getAdapterPosition()) {
            checkImg.setImageResource(R.mipmap.mj_check);
        } else {
            checkImg.setImageResource(R.drawable.corner_bg_white1);
        }
        
    }

}
