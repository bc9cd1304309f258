/*
 * Reads scale, rotation and move settings from attributes, subscribes to up to three tags, and
 * turns their values into a scale factor, a rotation angle and a move offset that Transform
 * applies to point arrays. Only changes of the trigger tag picked by OnRun recompute all three
 * values, after which the host is told through OnTransform. LoadAttr depends on attribute order:
 * an x0 attribute must come before its y0, and the count must come before the node attributes.
 * Each node is filled as x, then y, then value, and the value advances the fill index.
 */
package com.quarato.TraceMode;

import java.awt.geom.AffineTransform;

import java.awt.Point;

public class Transformer extends Loader implements ItmTagHandler
{
	public AffineTransform m_afft = new AffineTransform();
	public CVisStatIt host_vi = null;		
	
	boolean m_move = false;
	CTag	m_moveTag = null;

	int m_n_nodes = 0;

	MoverNode[] m_nodes;

	int m_move_type = 1; // type of the movement - 0 - step, 1 - continuos;
	int m_move_chan_id = 0;
	int m_move_attr_id = 0;
	
	int m_move_offs_x = 0;
	int m_move_offs_y = 0;

	int m_i_part = 0;

	CTag  m_first_tag = null;
	
	boolean m_scale = false;
	Point   m_scaleOrg =null;

 	CTag        m_scaleTag=null;
	public int  m_scale_chan_id = 0;
	public int  m_scale_attr_id = 0;
	
	float m_scale0_k =1.0f;
	float m_scale1_k =2.0f;
	
	float m_scale_vmin =0;
	float m_scale_vmax =100;
	int   m_scale_type =3;  	// 1- by x, 2 - by y, 3 - by x,y
	float sc_k =1.0f;
	
	// rotation fields

	boolean m_rotate=false;
	Point m_rotOrg =null;
	CTag  m_rotTag = null;
	
	float m_rot0_angle=0.00f;
	float m_rot1_angle=180.00f;
	float m_rot0_val=0.0f;
	float m_rot1_val=100.0f;

	public int  m_rot_chan_id=0;
	public int  m_rot_attr_id=0;

	float rot_a=0.0f;
	
	public void LoadAttr(String attr, String val)
	{
		if(attr.equals (_scale_x0_tag))
		{
			// The x0 attribute creates the origin point, so a y0 arriving before it would
			// dereference a null origin.
			m_scaleOrg = new Point();
			m_scaleOrg.x=Utils.StrToInt(val);
		}
		else
		if(attr.equals(_scale_y0_tag))
			m_scaleOrg.y=Utils.StrToInt(val);
		else
		if(attr.equals(_scale_chan_id_tag))
			m_scale_chan_id=Utils.StrToInt(val);
		else
		if(attr.equals(_scale_attr_id_tag))
			m_scale_attr_id=Utils.StrToInt(val);
		else
		if(attr.equals(_scale_k0_tag))
			m_scale0_k=0.01f*Utils.StrToInt(val);
		else
		if(attr.equals(_scale_k1_tag))
			m_scale1_k=0.01f*Utils.StrToInt(val);
		else
		if(attr.equals(_scale_vmin_tag))
			m_scale_vmin=Utils.StrToFloat(val);
		else
		if(attr.equals  (_scale_vmax_tag))
			m_scale_vmax=Utils.StrToFloat(val);
		else
		if(attr.equals  (_scale_type_tag))
			m_scale_type=Utils.StrToInt(val);
		else
		if(attr.equals (_rot_x0_tag))
		{
			// Same ordering rule as the scale origin: rotation x0 must precede y0.
			m_rotOrg = new Point();
			m_rotOrg.x=Utils.StrToInt(val);
		}
		else
		if(attr.equals(_rot_y0_tag))
			m_rotOrg.y=Utils.StrToInt(val);
		else
		if(attr.equals(_rot_chan_id_tag))
			m_rot_chan_id=Utils.StrToInt(val);
		else
		if(attr.equals(_rot_attr_id_tag))
			m_rot_attr_id=Utils.StrToInt(val);
		else
		if(attr.equals(_rot_angl0_tag))
			m_rot0_angle=(float)(Utils.StrToInt(val)/(180.0/Math.PI));
		else
		if(attr.equals(_rot_angl1_tag))
			m_rot1_angle=(float)(Utils.StrToInt(val)/(180.0/Math.PI));
		else
		if(attr.equals(_rot_vmin_tag))
			m_rot0_val=Utils.StrToFloat(val);
		else
		if(attr.equals(_rot_vmax_tag))
			m_rot1_val=Utils.StrToFloat(val);
		else
		if(attr.equals(_mov_chan_id_tag))
			m_move_chan_id=Utils.StrToInt(val);
		else
		if(attr.equals(_mov_attr_id_tag))
			m_move_attr_id=Utils.StrToInt(val);
		else
		if(attr.equals(_mov_flags_tag))
			m_move_type = Utils.StrToInt (val);
		else
		if(attr.equals(_count_tag))
		{
			// Allocates the move nodes and restarts filling at node 0; a zero or negative count
			// leaves any earlier node array in place.
			m_n_nodes=Utils.StrToInt(val);
		
			if(m_n_nodes>0)
			{
				
				m_nodes = new MoverNode[m_n_nodes];
				m_i_part =0;
				
				if(m_nodes!=null)
				for(int i=0;i<m_n_nodes;i++)
				m_nodes[i]=new MoverNode();

			}
		}
		else 
		if(attr.startsWith(_mov_x_tag))
			m_nodes[m_i_part].x = Utils.StrToInt (val);
		else
		if(attr.startsWith(_mov_y_tag))
			m_nodes[m_i_part].y = Utils.StrToInt (val);
		else
		if(attr.startsWith(_mov_val_tag))
		{
			// The value attribute closes the current node, so a count of 3 expects three x, y,
			// value groups.
			m_nodes[m_i_part].v = Utils.StrToFloat(val);
			m_i_part++;

		} else super.LoadAttr(attr,val);
	}
		
	public void ConnectTags(ItmTagSet tset, boolean getVals)
	{		
		if(host_vi!=null)
		{
			// A transformation subscribes only if the host's mask enables it and its own settings
			// were loaded (an origin, or the move nodes).
			int mask = host_vi.GetTransfMask();
			// advise to tags
			if(m_scaleOrg!=null && (mask & CVisStatIt.TRMASK_SCALE)!=0)	
				m_scaleTag = tset.AdviseToTag(m_scale_chan_id,m_scale_attr_id,this);
			if(m_rotOrg!=null && (mask & CVisStatIt.TRMASK_ROTATE)!=0)
				m_rotTag = tset.AdviseToTag(m_rot_chan_id,m_rot_attr_id,this);
			if(m_nodes!=null && (mask & CVisStatIt.TRMASK_MOVE)!=0)
				m_moveTag = tset.AdviseToTag(m_move_chan_id,m_move_attr_id,this);
		}
	}
    public void RemoveTag(CTag _tag) { }
    public void AddTag(CTag _tag) { }
	
	public void ReplaceTag(CTag _old,CTag _new)
	{

	}

	/**
	 * Priority is move, then scale, then rotate; the other subscribed tags are still read, but
	 * only when the chosen tag changes.
	 */
	public synchronized void OnRun(boolean start)
	{
		// pick the tag whose change triggers recalculation
		if(m_moveTag!=null)
		{
			m_first_tag = m_moveTag;
			m_i_part =0;
		}
		else
		if(m_scaleTag!=null) m_first_tag =m_scaleTag; 
		else 
		if(m_rotTag!=null)m_first_tag =m_rotTag;
	}

	public void OnTagChanged(CTag tag)
	{
		if(host_vi==null) return;
	
		if(tag.IsEqual(m_first_tag))
		{	
			// recalc sc_k 
			if(m_scaleTag!=null)
			{
			float val = m_scaleTag.getFloat(true);
			// Linear map of the tag value from the vmin..vmax range onto the k0..k1 range; with
			// the defaults 1.0 and 2.0 over 0..100, a value of 50 gives 1.5.
			sc_k = m_scale0_k + (m_scale1_k - m_scale0_k)*((val - m_scale_vmin)/(m_scale_vmax-m_scale_vmin));
			}
			// recalc rot_a 
			if(m_rotTag!=null)
			{
				float val = m_rotTag.getFloat(true);
				// Angles are stored in radians; with 0 and 180 degrees over 0..100, a value of 50
				// gives about 1.571 (a quarter turn).
				rot_a = m_rot0_angle + (m_rot1_angle - m_rot0_angle)*((val - m_rot0_val)/(m_rot1_val - m_rot0_val));
			}
							
			// recalc my_i_part and offsets
			if(m_moveTag!=null)
			{
				float t = m_moveTag.getFloat(true);
				int i=0;
				boolean found = false;
				// Finds the segment whose node values bracket t, with the lower bound inclusive;
				// this relies on node values rising from node to node.
				for(i=0;i<(m_n_nodes-1);i++)
				{
					if(t>=m_nodes[i].v&&t<m_nodes[i+1].v)
					{
						m_i_part=i;
						found = true;
						break;
						
					}
				}
				// Outside the node range t is clamped to the first or last value and the first or
				// last segment is used; this path needs at least two nodes.
				if(!found)
				{	
					if(t<m_nodes[0].v)
					{
						t=m_nodes[0].v;
						m_i_part=0;
					}
					else
					{
						t=m_nodes[m_n_nodes-1].v;
						m_i_part=m_n_nodes-2;
					}
				}
				float dx1,dy1;
				
				float tt;
				// Bit 0 set gives continuous motion as a fraction along the segment; otherwise the
				// position snaps to the nearer node of the two.
				if((m_move_type&0x01)!=0)
					tt=(t-m_nodes[m_i_part].v)/(m_nodes[m_i_part+1].v-m_nodes[m_i_part].v);
				else
				{
                    //test t against 0.5 * (node[i1]+node[i1+1].v)
					if(Math.abs(t-m_nodes[m_i_part].v)<Math.abs(t-m_nodes[m_i_part+1].v))
						tt=0.0F;
					else
						tt=1.0F;
				}		
				// Offsets are measured from node 0, so being at node 0 means no shift; nodes
				// (10,0,v=0) and (30,0,v=10) with t=5 give tt=0.5 and dx1=10.
				dx1 = ((float)m_nodes[m_i_part+1].x-m_nodes[m_i_part].x)*tt;
				dx1+= m_nodes[m_i_part].x - m_nodes[0].x;

				dy1 = ((float)m_nodes[m_i_part+1].y-m_nodes[m_i_part].y)*tt;
				dy1+= m_nodes[m_i_part].y - m_nodes[0].y;

				// The cast truncates toward zero.
				m_move_offs_x = (int)dx1; 
				m_move_offs_y = (int)dy1;
			}
			host_vi.OnTransform(this);
		}

	}
	public void UpdateAllTags(ItmTagSet tset){}

	/**
	 * The arrays hold n interleaved x,y pairs and lst_out needs 2n entries; the input is copied
	 * first, so both may be the same array.
	 */
	public void Transform(float[] lst_in,int n,float[] lst_out)
	{
	
		float sx0 =0,sy0=0,rx0=0,ry0=0;
		if(lst_in==null || lst_out==null)
			return;

		m_afft.setToIdentity();

		for(int i=0;i<n*2;i++)
			lst_out[i] = lst_in[i];
		if(m_scaleOrg!=null) // perform scaling
		{
			sx0 = m_scaleOrg.x;
			sy0 = m_scaleOrg.y;
			
			for (int i=0;i<n;i++)
			{
				lst_out[2*i] -=sx0;
				lst_out[2*i+1]-=sy0;
			}
			float x_k = sc_k,y_k=sc_k;

			// Scale type bit 0 scales x and bit 1 scales y; a cleared bit keeps that axis at
			// factor 1.
			if((m_scale_type&1)==0) x_k =1.0f;
			if((m_scale_type&2)==0) y_k =1.0f;		
			
			// Shifting to the origin, scaling, and shifting back makes the scale act about
			// m_scaleOrg.
			m_afft.setToScale(x_k,y_k);
			m_afft.transform(lst_out, 0, lst_out, 0, n);
			
			for (int i=0;i<n;i++)
			{
				lst_out[2*i] +=sx0;
				lst_out[2*i+1]+=sy0;
			}

		}
		if(m_rotOrg!=null)
		{
			// rotate coords around the rotation origin by rot_a
			rx0 = m_rotOrg.x;
			ry0 = m_rotOrg.y;
			
			for (int i=0;i<n;i++)
			{
				lst_out[2*i] -=rx0;
				lst_out[2*i+1]-=ry0;
			}
			// Rotation runs after scaling, so it turns the already scaled coordinates about
			// m_rotOrg.
			m_afft.setToRotation(rot_a);
			m_afft.transform(lst_out, 0, lst_out, 0, n);

			for (int i=0;i<n;i++)
			{
				lst_out[2*i] +=rx0;
				lst_out[2*i+1]+=ry0;
			}
		}
		// The move offset is added last, so it is neither scaled nor rotated.
		if (m_nodes!=null)
		{
			for(int i=0;i<n;i++)
			{
				lst_out[2*i] +=m_move_offs_x;
				lst_out[2*i+1] +=m_move_offs_y;
			}
		}
		// The shared transform is left as identity between calls.
		m_afft.setToIdentity();
	}

	public boolean OnlyModifiedTag()
	{
		return true;
	}
}
