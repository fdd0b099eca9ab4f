package android.support.transition;

public final class R
{
    public static final class id
    {
        public static final int action_container = 2131296287;
        public static final int action_divider = 2131296289;
        public static final int action_image = 2131296290;
        public static final int action_text = 2131296297;
        public static final int actions = 2131296298;
        public static final int async = 2131296318;
        public static final int blocking = 2131296326;
        public static final int chronometer = 2131296416;
        public static final int forever = 2131296579;
        public static final int ghost_view = 2131296583;
        public static final int icon = 2131296595;
        public static final int icon_group = 2131296597;
        public static final int info = 2131296623;
        public static final int italic = 2131296631;
        public static final int line1 = 2131296685;
        public static final int line3 = 2131296686;
        public static final int normal = 2131296775;
        public static final int notification_background = 2131296776;
        public static final int notification_main_column = 2131296777;
        public static final int notification_main_column_container = 2131296778;
        public static final int parent_matrix = 2131296793;
        public static final int right_icon = 2131296842;
        public static final int right_side = 2131296843;
        public static final int save_image_matrix = 2131296848;
        public static final int save_non_transition_alpha = 2131296849;
        public static final int save_scale_type = 2131296850;
        public static final int tag_transition_group = 2131296909;
        public static final int text = 2131296914;
        public static final int text2 = 2131296916;
        public static final int time = 2131296928;
        public static final int title = 2131296931;
        public static final int transition_current_scene = 2131296953;
        public static final int transition_layout_save = 2131296954;
        public static final int transition_position = 2131296955;
        public static final int transition_scene_layoutid_cache = 2131296956;
        public static final int transition_transform = 2131296957;
    }
}
