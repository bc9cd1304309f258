/*
 * Base handler for one XML element and the elements nested in it, driven by start and end events
 * from the com.jclark.xml.parse parser. startElement raises a nesting counter. Only for the
 * loader's own element, at depth 1, does it hand each attribute name and value to LoadAttr. Deeper
 * start tags go to LookOtherStart, and its result becomes the handler returned to the caller.
 * endElement lowers the counter again, and subclasses compare the static tag strings against
 * attribute names in their LoadAttr overrides.
 */
package com.quarato.TraceMode;

import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;

import java.awt.Component;

public class Loader extends Component implements ItmLoader
	{
	/**
	 * Names are matched with exact, case-sensitive String.equals. Some share one value: _txt_tag
	 * and _text_tag are both TXT, _x_tag and _x0_tag are both X, _y_tag and _y0_tag are both Y,
	 * and _image_tag and _img_tag are both IMG, so a check on either name matches the same
	 * attribute. The fields are static but not final, so reassigning one changes the match for
	 * every loader.
	 */
	static String _str_table_tag = "STR_TABLE";
	static String _imgset_tag = "IMGSET";
	static String _txtset_tag = "TXTSET";
	static String _txt_tag = "TXT";
	static String _txtlines_tag = "LNS";
	static String _resind_tag = "RSIND";
	static String _textref_tag = "TXTRS";

	static String _count_tag = "CNT";

	static String _x_tag = "X";
	static String _y_tag = "Y";
	static String _i_start_scr_tag = "STSC";

	static String _fname_tag = "FNAME";
	static String _size_x_tag = "CX";
	static String _size_y_tag = "CY";
	static String _n_stats_tag = "N_ST";

	static String _dyns_tag = "DYNS";

	static String _type_tag = "TYPE";
	static String _margin_tag = "MRG";

	static String _line_tag = "LINE";
	static String _rect_tag = "RC";
	static String _dyntext_tag = "TXTD";
	static String _histogram_tag = "HSTM";
	static String _histo_type_tag = "HMTP";
	static String _reversed_tag = "REV";
	static String _polytube_tag = "PLYT";
	static String _image_tag = "IMG";
	static String _cinema_tag = "CIN";
	static String _txtattr_tag = "TXTAT";
	static String _video_tag = "VIDEO";
	static String _video_style_tag = "VDST";
	static String _button_tag = "BTN";
	static String _stattext_tag = "TXTS";
	static String _justify_tag = "JST";

	static String _str_tag = "STR";
	static String _text_tag = "TXT";
	static String _scr_anchor_tag = "ANCH";
	static String _polyline_tag = "PLYL";
	static String _fill_style_tag = "FSTY";

	static String _d3_tag = "D3";
	static String _edge_tag = "EDGE";
	static String _style_tag = "STY";

	static String _transformer_tag = "TRSF";

	static String _scale_chan_id_tag = "SCCH";
	static String _scale_attr_id_tag = "SCAT";
	static String _scale_x0_tag = "SCX0";
	static String _scale_y0_tag = "SCY0";
	static String _scale_k0_tag = "SCK0";
	static String _scale_k1_tag = "SCK1";
	static String _scale_vmin_tag = "SCMN";
	static String _scale_vmax_tag = "SCMX";
	static String _scale_type_tag = "SCFL";

	static String _rot_chan_id_tag = "ROCH";
	static String _rot_attr_id_tag = "ROAT";
	static String _rot_x0_tag = "ROX0";
	static String _rot_y0_tag = "ROY0";
	static String _rot_angl0_tag = "ANG0";
	static String _rot_angl1_tag = "ANG1";
	static String _rot_vmin_tag = "ROMN";
	static String _rot_vmax_tag = "ROMX";

	static String _mov_chan_id_tag = "MVCH";
	static String _mov_attr_id_tag = "MVAT";
	static String _mov_flags_tag = "MVFL";
	static String _mov_x_tag = "MVX";
	static String _mov_y_tag = "MVY";
	static String _mov_val_tag = "MVV";

	static String _trend_tag = "TRND";
	static String _axe_width_tag = "AXE_W";
	static String _n_points_tag = "NP";
	static String _time_range_tag = "TRNG";
	static String _n_horzmarks_tag = "NHM";
	static String _n_vertmarks_tag = "NVM";
	static String _line_style_tag = "LNST";
	static String _line_width_tag = "LNW";
	static String _time_units_tag = "TMU";
	static String _alldigits_tag = "DGT";
	static String _fract_digits_tag = "FDGT";
	static String _curs_step_tag = "CRSTP";
	static String _n_curves_tag = "NCUR";
	static String _grid_style_tag = "GRST";
	static String _grid_width_tag = "GRW";
	static String _marker_tag = "MRK";
	static String _pane_tag = "PAN";
	static String _curve_col_tag = "CUC";

	static String _flags_tag = "FLG";
	static String _flt_name_tag = "FLT_NAME";
	static String _lowsev_tag = "LO_SV";
	static String _highsev_tag = "HI_SV";
	static String _flt_flags_tag = "FLT_FLG";
	static String _flt_t0_tag = "FLT_T0";
	static String _flt_t1_tag = "FLT_T1";
	static String _flt_name_pat_tag = "NAME_PAT";
	static String _flt_code_pat_tag = "CODE_PAT";
	static String _flt_msg_pat_tag = "MSG_PAT";

	static String _name_tag = "NAME";
	static String _id_tag = "ID";
	static String _pic_tag = "PIC";
	static String _obj_tag = "OBJ";
	static String _wnded_tag = "WND";
	static String _dtxt_pres = "PRS";
	static String _ranged_tag = "RNGD";
	static String _transp_tag = "TRSP";

	static String _low_col_tag = "LOC";
	static String _high_col_tag = "HIC";
	static String _fg_col_tag = "FGC";
	static String _bk_col_tag = "BKC";
	static String _x0_tag = "X";
	static String _y0_tag = "Y";
	static String _vis_at_start_tag = "SV";

	static String _node_tag = "TM_NODE";
	static String _node_version_tag = "VERSION";
	static String _screen_tag = "SCR";
	static String _chan_id_tag = "CH";
	static String _attr_id_tag = "ATTR";
	static String _mask_tag = "MASK";
	static String _vert_tag = "VERT";
	static String _vmin_tag = "VMIN";
	static String _vmax_tag = "VMAX";
	static String _val_tag = "VAL";
	static String _isfloat_tag = "ISFLT";
	static String _xorval_tag = "XORVAL";

	static String _hider_id_tag = "HIDEID";

	static String _img_tag = "IMG";
	static String _loop_tag = "LOOP";
	static String _pause_tag = "PAUSE";
	static String _fontsize_tag = "FSZ";
	static String _fontbold_tag = "FBLD";
	static String _fontname_tag = "FNM";
	static String _fontitalic_tag = "FIT";
	static String _free_hider_tag = "FHIDER";
	static String _free_walker_tag = "FWALK";
	static String _free_rebinder_tag = "FREB";
	static String _hider_tag = "HIDER";
	static String _sender_tag = "SENDER";
	static String _inpsender_tag = "INPSNDR";
	static String _act_type_tag = "ACT_T";
	static String _ackn_tag = "ACKN";
	static String _walk_tag = "WLK";
	static String _trace_scale_tag = "TSCL";
	static String _colorer_tag = "CLRR";
	static String _colorer_type_tag = "CLTP";
	static String _colorer_what_tag = "CWH";
	static String _def_col_tag = "DEFC";
	static String _range_col_tag = "RCOL";
	static String _range_min_tag = "RMIN";
	static String _range_max_tag = "RMAX";
	static String _range_blink_tag = "RBLU";
	static String _range_blink_col_tag = "RBLC";
	static String _runpath_tag = "RPTH";
	static String _length_tag = "LEN";
	static String _ratio_tag = "RTIO";
	static String _id2_tag = "ID2";
	static String _slave_id_tag = "IDSL";
	static String _frame_tag = "FRAM";
	static String _face_col_tag = "FACE";
	static String _width_tag = "WDTH";
	static String _intr_tag = "INTR";
	static String _frct_tag = "FRCT";
	static String _forward_tag = "FORW";
	static String _slider_tag = "SLDR";
	static String _chan_out_id_tag = "CH_O";
	static String _attr_out_id_tag = "AT_O";
	static String _attr_bnd_id_tag = "AT_B";
	static String _size_tag = "SZ";
	static String _used_tag = "USED";
	static String _ellipse_tag = "ELLP";
	static String _alarmview_tag = "ALVW";
	static String _only_rt_tag = "ISRT";
	static String _access_tag = "ACCS";
	static String _act_attrs_tag = "ACTA";
	static String _layers_tag = "LAYS";
	static String _usmenu_tag = "USMN";
	static String _key_tag = "KEY";
	static String _mod_tag = "MDF";

	/**
	 * Depth relative to this loader's own element: 0 before its start tag, 1 inside it, and higher
	 * inside nested tags. It returns to 0 only if startElement and endElement calls come in
	 * matching pairs.
	 */
	int cur_level = 0;
	/**
	 * Application object from the latest startElement call; every call overwrites it, nested ones
	 * included.
	 */
	ItmApp m_sset = null;
	/**
	 * Loader passed as m_parent on the latest startElement call.
	 */
	Loader parent = null;
	
	/**
	 * The default ignores every attribute; subclasses override it for the names they know. It is
	 * called only for attributes of the element that brought cur_level to 1.
	 */
	public void LoadAttr(String attrname, String attrvalue)
		{
		}

	/**
	 * Example: the loader's own element arrives with cur_level 0 and raises it to 1; its
	 * attributes go to LoadAttr and this is returned. A child element then raises the level to 2,
	 * LookOtherStart's result is returned, and the child's attributes are not passed to LoadAttr
	 * here.
	 */
	public Loader startElement(Loader m_parent, StartElementEvent event, ItmApp sset)
		{
		m_sset = sset;
		parent = m_parent;
		cur_level++;
		int nattrs = event.getAttributeCount();
		if (cur_level == 1)
			for (int i = 0; i < nattrs; i++)
				LoadAttr(event.getAttributeName(i), event.getAttributeValue(i));
		else
			return LookOtherStart(event, sset);
		return this;
		}

	/**
	 * Lowers the depth on any end tag, without checking the element name.
	 */
	public void endElement(EndElementEvent event)
		{
		cur_level--;
		}

	/**
	 * Hook for tags nested inside the loader's own element. The default returns this, so nested
	 * elements only move the depth counter. An override can return another Loader to take over the
	 * nested element.
	 */
	public Loader LookOtherStart(StartElementEvent event, ItmApp sset)
		{
		return this;
		}

	/**
	 * Null until the first startElement call.
	 */
	public Loader GetParent()
		{
		return parent;
		}
		
	/**
	 * Current nesting depth as kept by startElement and endElement.
	 */
	public int getLevel()
		{
		return cur_level;
		}
	}
