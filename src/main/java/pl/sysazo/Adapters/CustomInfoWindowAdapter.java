package pl.sysazo.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import pl.sysazo.Activitis.MerchantActivity;
import pl.sysazo.Common.TypefaceUtil;
import pl.sysazo.Models.Pos;
import pl.sysazo.R;

/**
 * Info window for map markers whose tag is a Pos; a tap on it opens that point's merchant screen.
 */
public class CustomInfoWindowAdapter implements  GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener {

    private Activity context;

    public CustomInfoWindowAdapter(Activity context){
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and getInfoContents supplies only the
        // inside.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {

        View view = context.getLayoutInflater().inflate(R.layout.map_info_window, null);

        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

        title.setText(marker.getTitle());
        subtitle.setText(marker.getSnippet());

        title.setTypeface(TypefaceUtil.getTypeface(1,context));
        subtitle.setTypeface(TypefaceUtil.getTypeface(0,context));

        // The marker tag must be a Pos. A null tag throws NullPointerException and another type
        // throws ClassCastException. A closed point is shown in red and an open one in green.
        if(!((Pos)marker.getTag()).getIs_open_now())
            subtitle.setTextColor(context.getResources().getColor(R.color.sysazo_red));
        else
            subtitle.setTextColor(context.getResources().getColor(R.color.sysazo_greenlight));

        // The map draws these contents as an image, so their views get no clicks: a tap on the
        // window, the selection icon included, comes to onInfoWindowClick, with this adapter also
        // set as the map's OnInfoWindowClickListener.
        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent = new Intent(context, MerchantActivity.class);
        // MerchantActivity reads the point id from the "merchantsId" extra.
        intent.putExtra("merchantsId", ((Pos) marker.getTag()).getId());
        context.startActivity(intent);
    }


}
