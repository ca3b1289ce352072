/*
 * Builds the four-tab home screen: each tab pairs a label and icon with an intent that launches
 * BaseMain, ReportMain, ChannelMain or EtcMain as its content. The report tab is selected first,
 * and every tab title is enlarged afterwards.
 */
package norlarix.pccdev;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MainActivity extends TabActivity {

    int isBackButtonCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        TabHost tabHost = getTabHost();
        TabHost.TabSpec tabSpec;

        // 기초
        Intent baseIntent = new Intent().setClass(this, BaseMain.class);
        tabSpec = tabHost.newTabSpec("base").setIndicator("기초"
                , getResources().getDrawable(R.drawable.ic_tab_base)).setContent(baseIntent);
        tabHost.addTab(tabSpec);

        // 현황
        Intent reportIntent = new Intent().setClass(this, ReportMain.class);
        tabSpec = tabHost.newTabSpec("report").setIndicator("현황"
                , getResources().getDrawable(R.drawable.ic_tab_report)).setContent(reportIntent);
        tabHost.addTab(tabSpec);

        // 채널
        Intent channelIntent = new Intent().setClass(this, ChannelMain.class);
        tabSpec = tabHost.newTabSpec("channel").setIndicator("채널"
                , getResources().getDrawable(R.drawable.ic_tab_orderlink)).setContent(channelIntent);
        tabHost.addTab(tabSpec);

        // 더보기
        Intent etcIntent = new Intent().setClass(this, EtcMain.class);
        tabSpec = tabHost.newTabSpec("etc").setIndicator("더보기"
                , getResources().getDrawable(R.drawable.ic_tab_etc)).setContent(etcIntent);
        tabHost.addTab(tabSpec);


        // Indices follow add order from zero, so 1 opens the 현황 report tab rather than the first
        // one.
        tabHost.setCurrentTab(1);

        // 폰트사이즈 변경
        TabWidget tabWidget = (TabWidget)tabHost.findViewById(android.R.id.tabs);
        // The bound of 4 matches the tabs added above; a new tab needs it raised, or its title
        // keeps the default size.
        for (int i = 0; i < 4; i++) {
            TextView tv = (TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
            // A bare number is read in scaled pixels, so titles are 18sp.
            tv.setTextSize(18);
        }

    }
}
