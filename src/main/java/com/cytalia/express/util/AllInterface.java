/*
 * Static lookup helpers for a courier app, with no state shared between calls. One method guesses
 * candidate company codes from the length and prefix of a tracking number. The others translate
 * among display names, short codes such as yt, pinyin keys and contact numbers through chains of
 * equals checks where the first match wins. A last helper checks the running tasks for the main
 * activity. Every string lookup calls equals or length on its argument, so a null argument throws
 * NullPointerException.
 */
package com.cytalia.express.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AllInterface {
	/**
	 * 特快专递单号规则
	 * @param code
	 * @return
	 */
	public static String[] getExpressNoForRule(String code)
	  {
	    // Maps a tracking number to candidate company codes by its length and leading characters.
	    // code must be non-null with at least three characters, or substring throws. Lengths 8 to
	    // 14 have their own rules. Any other length, and length 14 with a non-numeric prefix,
	    // falls to the last branch, where a prefix that is not all digits gives rfd.
	    String[] coms;
	    int len = code.length();
	    String code3 = code.substring(0, 3);
	    String code2 = code.substring(0, 2);
	    // Checked before any length test, so a code beginning 1Z or 1z yields ups whatever its
	    // length.
	    if ((code2.equals("1Z")) || (code2.equals("1z"))) {
	      coms = new String[] { "ups" };
	    } else if (len == 8) {
	      coms = new String[] { "dp" };
	    } else if (len == 9) {
	      // Nine characters: prefix 100 or 200 gives hh, and any other nine-character code gives
	      // dp.
	      if ((code3.equals("100")) || (code3.equals("200"))) {
	        coms = new String[] { "hh" };
	      } else {
	        coms = new String[] { "dp" };
	      }
	    } else if (len == 10) {
	      // The prefix 57 is tested before the first-digit rule, so 57xxxxxxxx gets ht, jd, yt
	      // rather than the digit list. Because matches requires the whole string to fit, the
	      // one-character substring is tested as a single digit.
	      if (code2.equals("57")) {
	        coms = new String[] { "ht", "jd", "yt" };
	      } else if (code.substring(0, 1).matches("[0-9]+$")) {
	        coms = new String[] { "yt", "zjs", "gt" };
	      } else {
	        coms = new String[] { "yt" };
	      }
	    } else if (len == 11) {
	      // Eleven characters: a leading digit gives jd, and any other first character gives ups.
	      if (code.substring(0, 1).matches("[0-9]+$"))
	        coms = new String[] { "jd" };
	      else {
	        coms = new String[] { "ups" };
	      }
	    } else if (len == 12) {
	      // Twelve characters with a numeric prefix: t is compared against fixed lists in order,
	      // and the first list containing it decides. A prefix made only of letters gives yt, and
	      // any other mix gives sf, tt, ht.
	      if (code3.matches("[0-9]+$")) {
	        // code3 has just matched as three digits, so parseInt yields 0 to 999, and leading
	        // zeros shrink the value, e.g. 010 gives t = 10.
	        int t = Integer.parseInt(code3);
	        if ((t == 110) || (t == 268) || (t == 368) || (t == 468) || (t == 568) || (t == 668) || (t == 868) || (t == 888) || (t == 900) || (t == 968))
	        {
	          coms = new String[] { "sto" };
	        }
	        else if ((t == 358) || (t == 360) || (t == 518) || (t == 689) || (t == 718) || (t == 728) || (t == 738) || (t == 751) || (t == 761) || (t == 762) || (t == 763) || (t == 778) || (t == 805) || (t == 10))
	        {
	          coms = new String[] { "zt" };
	        }
	        else
	        {
	          // Any prefix starting with 0 except 000 gives sf here, e.g. 012 with t = 12. 010 was
	          // already taken as zt just above.
	          if (((code3.substring(0, 1).equals("0")) && (!code3.equals("000"))) || (t == 113) || (t == 114) || (t == 116) || (t == 117) || (t == 118) || (t == 131) || (t == 133) || (t == 134) || (t == 199) || (t == 203) || (t == 204) || (t == 206) || (t == 207) || (t == 302) || (t == 305) || (t == 575) || (t == 591) || (t == 594) || (t == 660) || (t == 730) || (t == 756) || (t == 780) || (t == 903) || (t == 904) || (t == 905) || (t == 966))
	          {
	            coms = new String[] { "sf" };
	          }
	          else
	          {
	            if ((t == 210) || (t == 250) || (t == 280)) {
	              coms = new String[] { "ht" };
	            }
	            else {
	              if ((t == 560) || (t == 580) || (t == 776) || (t == 998))
	              {
	                coms = new String[] { "tt" };
	              }
	              else {
	                if ((t == 300) || (t == 330) || (t == 340) || (t == 370) || (t == 710) || (t == 800))
	                {
	                  coms = new String[] { "qf" };
	                }
	                else {
	                  if (t == 768)
	                  {
	                    coms = new String[] { "sto", "zt" };
	                  }
	                  else {
	                    if (t == 220)
	                    {
	                      coms = new String[] { "sto", "ht" };
	                    }
	                    else {
	                      if ((t == 701) || (t == 660) || (t == 757))
	                      {
	                        coms = new String[] { "zt", "sf" };
	                      }
	                      else {
	                        if (t == 350)
	                        {
	                          coms = new String[] { "ht", "qf" };
	                        }
	                        else {
	                          if ((t == 310) || (t == 510))
	                          {
	                            coms = new String[] { "sf", "ht" };
	                          }
	                          else {
	                            if ((t == 550) || (t == 886) || (t == 530))
	                            {
	                              coms = new String[] { "tt", "sf", "kj" };
	                            }
	                            else {
	                              if (t == 688)
	                              {
	                                coms = new String[] { "sto", "sf", "zt" };
	                              }
	                              else {
	                                if (t == 588)
	                                {
	                                  coms = new String[] { "sto", "sf" };
	                                }
	                                else {
	                                  // Only prefix 000 reaches this test with t = 0, because the
	                                  // sf rule above takes every other zero-led prefix and 010
	                                  // went to zt.
	                                  if (t == 0)
	                                  {
	                                    coms = new String[] { "jd" };
	                                  }
	                                  else if (t == 370)
	                                  {
	                                    coms = new String[] { "sf", "qf" };
	                                  }
	                                  else {
	                                    if (t == 880)
	                                    {
	                                      coms = new String[] { "se", "kj", "zt" };
	                                    }
	                                    else {
	                                      if ((t == 317) || (t == 980) || (t == 990))
	                                      {
	                                        coms = new String[] { "kj" };
	                                      } else {
	                                        if ((t == 100) || (t == 200))
	                                        {
	                                          coms = new String[] { "yt", "qf" };
	                                        } else {
	                                          if (t == 500)
	                                          {
	                                            coms = new String[] { "yt", "zy" };
	                                          } else {
	                                            if ((t == 700) || (t == 800))
	                                            {
	                                              coms = new String[] { "yt" };
	                                            }
	                                            else if ("24".equals(code2))
	                                            {
	                                              coms = new String[] { "ht" };
	                                            }
	                                            else if ("205".equals(code3))
	                                            {
	                                              coms = new String[] { "zt", "sf" };
	                                            }
	                                            else if ("66".equals(code2))
	                                            {
	                                              coms = new String[] { "sto", "sf", "zt", "se", "ys" };
	                                            }
	                                            else {
	                                              coms = new String[] { "sf", "tt", "ht" };
	                                            }
	                                          }
	                                        }
	                                      }
	                                    }
	                                  }
	                                }
	                              }
	                            }
	                          }
	                        }
	                      }
	                    }
	                  }
	                }
	              }
	            }
	          }
	        }
	      }
	      else if (code3.matches("[a-zA-Z]+$"))
	        coms = new String[] { "yt" };
	      else
	        coms = new String[] { "sf", "tt", "ht" };
	    }
	    else if (len == 13) {
	      // Thirteen characters: whether the first two characters are digits decides between the
	      // prefix lists and the letter rules below.
	      if (code.substring(0, 2).matches("[0-9]+$")) {
	        // Only fully numeric codes use the prefix lists. A numeric start followed by later
	        // non-digits gives yd, ems, post.
	        if (code.matches("[0-9]+$")) {
	          int t = Integer.parseInt(code3);
	          // The ems range covers 101 to 129 without 113 and 120, plus 501 to 519. For example,
	          // 105 gives ems, 120 gives yd from this first list, 113 later gives ems, rfd, and
	          // 995 gives post.
	          if ((t == 120) || (t == 130) || (t == 140) || (t == 150) || (t == 160) || (t == 170) || (t == 190) || (t == 310) || (t == 690) || (t == 692) || (t == 695) || (t == 800) || (t == 880))
	          {
	            coms = new String[] { "yd" };
	          } else if (((t >= 101) && (t <= 129) && (t != 113) && (t != 120)) || ((t >= 501) && (t <= 519)))
	          {
	            coms = new String[] { "ems" };
	          }
	          else if ((t >= 990) && (t <= 999))
	            coms = new String[] { "post" };
	          else {
	            if (t == 100)
	            {
	              coms = new String[] { "yd", "ems" };
	            }
	            else {
	              if (t == 500)
	              {
	                coms = new String[] { "ems", "yd" };
	              }
	              else {
	                if (t == 113)
	                {
	                  coms = new String[] { "ems", "rfd" };
	                } else {
	                  if ((t == 313) || (t == 513) || (t == 713) || (t == 913))
	                  {
	                    coms = new String[] { "rfd", "yd", "ems" };
	                  }
	                  else if (t == 901)
	                  {
	                    coms = new String[] { "jd" };
	                  } else {
	                    if (t == 330)
	                    {
	                      coms = new String[] { "sto" };
	                    } else {
	                      coms = new String[] { "yd", "ems", "post" };
	                    }
	                  }
	                }
	              }
	            }
	          }
	        }
	        else {
	          coms = new String[] { "yd", "ems", "post" };
	        }
	      }
	      else if (code.substring(11, 13).matches("[a-zA-Z]+$"))
	      {
	        // With a non-numeric start, two letters in the last two places give ems, e.g.
	        // EA123456789CN ends in CN. Otherwise a leading E still gives ems, and anything else
	        // gives post.
	        coms = new String[] { "ems" };
	      }
	      else if (code2.startsWith("E")) {
	        coms = new String[] { "ems" };
	      }
	      else {
	        coms = new String[] { "post" };
	      }
	    } else if ((len == 14) && (code3.matches("[0-9]+$"))) {
	      int t = Integer.parseInt(code3);
	      if ((t == 500) || (t == 510) || ((t >= 700) && (t <= 703)))
	        coms = new String[] { "ht" };
	      else
	        coms = new String[] { "rfd" };
	    }
	    else {
	      // For example, a fifteen-character code starting 236 falls in 234 to 244 and gives gt,
	      // yt, zjs, while one starting 379 gives the same three in the order zjs, yt, gt.
	      int t = code3.matches("[0-9]+$") ? Integer.parseInt(code3) : -1;
	      if (((t >= 234) && (t <= 244)) || ((t >= 504) && (t <= 510)) || (t == 611) || (t == 710))
	      {
	        coms = new String[] { "gt", "yt", "zjs" };
	      }
	      else if (((t >= 378) && (t <= 380)) || ((t >= 490) && (t <= 495)))
	        coms = new String[] { "zjs", "yt", "gt" };
	      else
	        coms = new String[] { "rfd" };
	    }
	    // Every path assigns coms, and each result holds at least one code. The order of codes
	    // inside an array differs between branches.
	    return coms;
	  }
	/**
	 * Returns its argument unchanged and is the single exit of getExpressCall, so any formatting
	 * of the numbers belongs here.
	 */
	public static String formatCall(String call)
	  {
	    return call;
	  }

	  /**
	   * 快递电话
	   * 
	   * @param com_cd
	   * @return
	   */
	  public static String getExpressCall(String com_cd){
	    // Starts empty, so an unknown code, including city100, yj, htwl and yhd that
	    // getExpressName accepts, returns an empty string.
	    String call = "";
	    // Equals checks on the short code in order, where the first match sets the number; fedex
	    // and fedexInter share one entry.
	    if (com_cd.equals("dhl"))
	      call = "800-810-8000";
	    else if (com_cd.equals("yt"))
	      call = "021-69777888";
	    else if (com_cd.equals("sto"))
	      call = "400-889-5543";
	    else if (com_cd.equals("zt"))
	      call = "4008-270-270";
	    else if (com_cd.equals("yd"))
	      call = "400-821-6789";
	    else if (com_cd.equals("dp"))
	      call = "400-830-5555";
	    else if (com_cd.equals("ems"))
	      call = "11183";
	    else if (com_cd.equals("gt"))
	      call = "400-111-1123";
	    else if (com_cd.equals("ht"))
	      call = "400-956-5656";
	    else if (com_cd.equals("hq"))
	      call = "400-000-0177";
	    else if (com_cd.equals("kj"))
	      call = "400-830-4888";
	    else if (com_cd.equals("lb"))
	      call = "021-39283333";
	    else if (com_cd.equals("qy"))
	      call = "400-663-1111";
	    else if (com_cd.equals("qf"))
	      call = "400-100-0001";
	    else if (com_cd.equals("qrt"))
	      call = "020-86298999";
	    else if (com_cd.equals("rfd"))
	      call = "400-010-6660";
	    else if (com_cd.equals("sf"))
	      call = "4008-111-111";
	    else if (com_cd.equals("se"))
	      call = "400-158-9888";
	    else if (com_cd.equals("tt"))
	      call = "4001-888-888";
	    else if (com_cd.equals("zjs"))
	      call = "400-6789-000";
	    else if (com_cd.equals("post"))
	      call = "11185";
	    else if ((com_cd.equals("fedex")) || (com_cd.equals("fedexInter")))
	      call = "400-886-1888";
	    else if (com_cd.equals("jd"))
	      call = "400-606-5500";
	    else if (com_cd.equals("lht"))
	      call = "0769-88620000";
	    else if (com_cd.equals("nd"))
	      call = "400-620-1111";
	    else if (com_cd.equals("ups"))
	      call = "400-820-8388";
	    else if (com_cd.equals("ys"))
	      call = "400-1111-119";
	    else if (com_cd.equals("zy"))
	      call = "4008-456-789";
	    else if (com_cd.equals("dy"))
	      call = "400-820-0088";
	    else if (com_cd.equals("wx"))
	      call = "400-820-8088";
	    else if (com_cd.equals("sad"))
	      call = "400-034-5888";
	    else if (com_cd.equals("yc"))
	      call = "021-33501908";
	    else if (com_cd.equals("kr"))
	      call = "400-820-2719";
	    else if (com_cd.equals("hh"))
	      call = "400-697-0008";
	    return formatCall(call);
	  }

	  /**
	   * Returns true when no running task has the main activity class as its base activity, and
	   * false if any does. The loop does not stop early and scans the whole list.
	   */
	  public static boolean isbackActivity(Context context) {
	    ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every task the system reports; on newer Android versions the
	    // list is limited to the caller's own tasks.
	    List<ActivityManager.RunningTaskInfo> mRunningTaskInfos = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
	    // Starts true, so an empty task list reports the main activity as missing.
	    boolean mainMissing = true;
	    // The class name is compared as a full string, so renaming or moving the activity class
	    // makes this method return true every time.
	    for (int i = 0; i < mRunningTaskInfos.size(); i++) {
	      if (mRunningTaskInfos.get(i).baseActivity.getClassName()
	        .equals("com.cytalia.express.activity.MainActivity"))
	        mainMissing = false;
	    }
	    return mainMissing;
	  }
	/**
	 * Maps a display name to a short code, and a name not listed comes back unchanged, so passing
	 * a code such as yt returns yt. Three different names map to post, and the two
	 * international-style names give fedexInter and fedex.
	 */
	public static String getComCode(String strName)
	  {
	    String code = strName;
	    if (strName.equals("DHL"))
	      code = "dhl";
	    else if (strName.equals("圆通速递"))
	      code = "yt";
	    else if (strName.equals("申通快递"))
	      code = "sto";
	    else if (strName.equals("中通速递"))
	      code = "zt";
	    else if (strName.equals("韵达快递"))
	      code = "yd";
	    else if (strName.equals("德邦快递"))
	      code = "dp";
	    else if (strName.equals("EMS"))
	      code = "ems";
	    else if (strName.equals("国通快递"))
	      code = "gt";
	    else if (strName.equals("百世汇通"))
	      code = "ht";
	    else if (strName.equals("汇强快递"))
	      code = "hq";
	    else if (strName.equals("快捷快递"))
	      code = "kj";
	    else if (strName.equals("龙邦速递"))
	      code = "lb";
	    else if (strName.equals("全一快递"))
	      code = "qy";
	    else if (strName.equals("全峰快递"))
	      code = "qf";
	    else if (strName.equals("全日通"))
	      code = "qrt";
	    else if (strName.equals("如风达"))
	      code = "rfd";
	    else if (strName.equals("顺丰速运"))
	      code = "sf";
	    else if (strName.equals("速尔快递"))
	      code = "se";
	    else if (strName.equals("天天快递"))
	      code = "tt";
	    else if (strName.equals("宅急送"))
	      code = "zjs";
	    else if ((strName.equals("邮政")) || (strName.equals("中国邮政")) || (strName.equals("包裹信件")))
	      code = "post";
	    else if (strName.equals("联邦国际"))
	      code = "fedexInter";
	    else if (strName.equals("联邦"))
	      code = "fedex";
	    else if (strName.equals("京东"))
	      code = "jd";
	    else if (strName.equals("联昊通"))
	      code = "lht";
	    else if (strName.equals("能达快递"))
	      code = "nd";
	    else if (strName.equals("UPS"))
	      code = "ups";
	    else if (strName.equals("优速快递"))
	      code = "ys";
	    else if (strName.equals("增益速递"))
	      code = "zy";
	    else if (strName.equals("大洋物流"))
	      code = "dy";
	    else if (strName.equals("万象物流"))
	      code = "wx";
	    else if (strName.equals("赛澳递"))
	      code = "sad";
	    else if (strName.equals("远长"))
	      code = "yc";
	    else if (strName.equals("宽容物流"))
	      code = "kr";
	    else if (strName.equals("城市100"))
	      code = "city100";
	    else if (strName.equals("银捷"))
	      code = "yj";
	    else if (strName.equals("百世汇通"))
	      code = "htwl";
	    else if (strName.equals("华航快递"))
	      code = "hh";
	    return code;
	  }

	  /**
	   * Maps a short code to a display name, and an unknown code gives an empty string. It knows
	   * more codes than getExpressWeb, including hq, city100, yj, htwl and yhd, and gives fedex
	   * and fedexInter the same name.
	   */
	  public static String getExpressName(String com_cd)
	  {
	    String name = "";
	    if (com_cd.equals("dhl"))
	      name = "DHL";
	    else if (com_cd.equals("yt"))
	      name = "圆通";
	    else if (com_cd.equals("sto"))
	      name = "申通";
	    else if (com_cd.equals("zt"))
	      name = "中通";
	    else if (com_cd.equals("yd"))
	      name = "韵达";
	    else if (com_cd.equals("dp"))
	      name = "德邦";
	    else if (com_cd.equals("ems"))
	      name = "EMS";
	    else if (com_cd.equals("gt"))
	      name = "国通";
	    else if (com_cd.equals("ht"))
	      name = "汇通";
	    else if (com_cd.equals("hq"))
	      name = "汇强";
	    else if (com_cd.equals("kj"))
	      name = "快捷";
	    else if (com_cd.equals("lb"))
	      name = "龙邦";
	    else if (com_cd.equals("qy"))
	      name = "全一";
	    else if (com_cd.equals("qf"))
	      name = "全峰";
	    else if (com_cd.equals("qrt"))
	      name = "全日通";
	    else if (com_cd.equals("rfd"))
	      name = "如风达";
	    else if (com_cd.equals("sf"))
	      name = "顺丰";
	    else if (com_cd.equals("se"))
	      name = "速尔";
	    else if (com_cd.equals("tt"))
	      name = "天天";
	    else if (com_cd.equals("zjs"))
	      name = "宅急送";
	    else if (com_cd.equals("post"))
	      name = "邮政";
	    else if ((com_cd.equals("fedex")) || (com_cd.equals("fedexInter")))
	      name = "联邦";
	    else if (com_cd.equals("jd"))
	      name = "京东";
	    else if (com_cd.equals("lht"))
	      name = "联昊通";
	    else if (com_cd.equals("nd"))
	      name = "能达";
	    else if (com_cd.equals("ups"))
	      name = "UPS";
	    else if (com_cd.equals("ys"))
	      name = "优速";
	    else if (com_cd.equals("zy"))
	      name = "增益";
	    else if (com_cd.equals("dy"))
	      name = "大洋";
	    else if (com_cd.equals("wx"))
	      name = "万象";
	    else if (com_cd.equals("sad"))
	      name = "赛澳递";
	    else if (com_cd.equals("yc"))
	      name = "远长";
	    else if (com_cd.equals("kr"))
	      name = "宽容";
	    else if (com_cd.equals("city100"))
	      name = "城市100";
	    else if (com_cd.equals("yj"))
	      name = "银捷";
	    else if (com_cd.equals("htwl"))
	      name = "百世";
	    else if (com_cd.equals("hh"))
	      name = "华航";
	    else if (com_cd.equals("yhd"))
	    	name = "一号店";
	    return name;
	  }

	  /**
	   * Gives the same labels as getExpressName for a smaller set of codes. Anything else,
	   * including hq, fedex and city100, returns an empty string.
	   */
	  public static String getExpressWeb(String com_cd)
	  {
	    String web = "";
	    if (com_cd.equals("dhl"))
	      web = "DHL";
	    else if (com_cd.equals("yt"))
	      web = "圆通";
	    else if (com_cd.equals("sto"))
	      web = "申通";
	    else if (com_cd.equals("zt"))
	      web = "中通";
	    else if (com_cd.equals("yd"))
	      web = "韵达";
	    else if (com_cd.equals("dp"))
	      web = "德邦";
	    else if (com_cd.equals("ems"))
	      web = "EMS";
	    else if (com_cd.equals("gt"))
	      web = "国通";
	    else if (com_cd.equals("ht"))
	      web = "汇通";
	    else if (com_cd.equals("kj"))
	      web = "快捷";
	    else if (com_cd.equals("lb"))
	      web = "龙邦";
	    else if (com_cd.equals("qy"))
	      web = "全一";
	    else if (com_cd.equals("qf"))
	      web = "全峰";
	    else if (com_cd.equals("qrt"))
	      web = "全日通";
	    else if (com_cd.equals("rfd"))
	      web = "如风达";
	    else if (com_cd.equals("sf"))
	      web = "顺丰";
	    else if (com_cd.equals("se"))
	      web = "速尔";
	    else if (com_cd.equals("tt"))
	      web = "天天";
	    else if (com_cd.equals("zjs"))
	      web = "宅急送";
	    else if (com_cd.equals("post"))
	      web = "邮政";
	    else if (com_cd.equals("jd"))
	      web = "京东";
	    else if (com_cd.equals("lht"))
	      web = "联昊通";
	    else if (com_cd.equals("nd"))
	      web = "能达";
	    else if (com_cd.equals("ups"))
	      web = "UPS";
	    else if (com_cd.equals("ys"))
	      web = "优速";
	    else if (com_cd.equals("hh"))
	      web = "华航";
	    return web;
	  }

	  /**
	   * Maps a short code to its pinyin key, e.g. yt gives yuantong. Codes not listed, such as hq
	   * or fedex, come back unchanged, and jd, ems, post and ups map to themselves.
	   */
	  public static String getComPinyin(String com_cd)
	  {
	    String strPinyin = com_cd;
	    if (com_cd.equals("dhl"))
	      strPinyin = "DHL";
	    else if (com_cd.equals("yt"))
	      strPinyin = "yuantong";
	    else if (com_cd.equals("sto"))
	      strPinyin = "shentong";
	    else if (com_cd.equals("zt"))
	      strPinyin = "zhongtong";
	    else if (com_cd.equals("yd"))
	      strPinyin = "yunda";
	    else if (com_cd.equals("dp"))
	      strPinyin = "debang";
	    else if (com_cd.equals("ems"))
	      strPinyin = "ems";
	    else if (com_cd.equals("gt"))
	      strPinyin = "guotong";
	    else if (com_cd.equals("ht"))
	      strPinyin = "huitongkuaidi";
	    else if (com_cd.equals("kj"))
	      strPinyin = "kuaijie";
	    else if (com_cd.equals("lb"))
	      strPinyin = "longbang";
	    else if (com_cd.equals("qy"))
	      strPinyin = "quanyi";
	    else if (com_cd.equals("qf"))
	      strPinyin = "quanfengkuaidi";
	    else if (com_cd.equals("qrt"))
	      strPinyin = "quanritong";
	    else if (com_cd.equals("rfd"))
	      strPinyin = "rufengda";
	    else if (com_cd.equals("sf"))
	      strPinyin = "shunfeng";
	    else if (com_cd.equals("se"))
	      strPinyin = "suer";
	    else if (com_cd.equals("tt"))
	      strPinyin = "tiantian";
	    else if (com_cd.equals("zjs"))
	      strPinyin = "zhaijisong";
	    else if (com_cd.equals("post"))
	      strPinyin = "post";
	    else if (com_cd.equals("jd"))
	      strPinyin = "jd";
	    else if (com_cd.equals("lht"))
	      strPinyin = "lianhaotong";
	    else if (com_cd.equals("nd"))
	      strPinyin = "nengda";
	    else if (com_cd.equals("ups"))
	      strPinyin = "ups";
	    else if (com_cd.equals("ys"))
	      strPinyin = "youshuwuliu";
	    else if (com_cd.equals("hh"))
	      strPinyin = "huahang";
	    return strPinyin;
	  }

	  /**
	   * Reverses getComPinyin: for each code that method lists, passing its key here returns the
	   * code, e.g. yuantong gives yt. jingdong also gives jd, and unknown keys come back
	   * unchanged, so jd passes through as jd.
	   */
	  public static String getComShort(String strPinyin)
	  {
	    String com_cd = strPinyin;
	    if (strPinyin.equals("DHL"))
	      com_cd = "dhl";
	    else if (strPinyin.equals("yuantong"))
	      com_cd = "yt";
	    else if (strPinyin.equals("shentong"))
	      com_cd = "sto";
	    else if (strPinyin.equals("zhongtong"))
	      com_cd = "zt";
	    else if (strPinyin.equals("yunda"))
	      com_cd = "yd";
	    else if (strPinyin.equals("debang"))
	      com_cd = "dp";
	    else if (strPinyin.equals("ems"))
	      com_cd = "ems";
	    else if (strPinyin.equals("guotong"))
	      com_cd = "gt";
	    else if (strPinyin.equals("huitongkuaidi"))
	      com_cd = "ht";
	    else if (strPinyin.equals("kuaijie"))
	      com_cd = "kj";
	    else if (strPinyin.equals("longbang"))
	      com_cd = "lb";
	    else if (strPinyin.equals("quanyi"))
	      com_cd = "qy";
	    else if (strPinyin.equals("quanfengkuaidi"))
	      com_cd = "qf";
	    else if (strPinyin.equals("quanritong"))
	      com_cd = "qrt";
	    else if (strPinyin.equals("rufengda"))
	      com_cd = "rfd";
	    else if (strPinyin.equals("shunfeng"))
	      com_cd = "sf";
	    else if (strPinyin.equals("suer"))
	      com_cd = "se";
	    else if (strPinyin.equals("tiantian"))
	      com_cd = "tt";
	    else if (strPinyin.equals("zhaijisong"))
	      com_cd = "zjs";
	    else if (strPinyin.equals("post"))
	      com_cd = "post";
	    else if (strPinyin.equals("jingdong"))
	      com_cd = "jd";
	    else if (strPinyin.equals("lianhaotong"))
	      com_cd = "lht";
	    else if (strPinyin.equals("nengda"))
	      com_cd = "nd";
	    else if (strPinyin.equals("ups"))
	      com_cd = "ups";
	    else if (strPinyin.equals("youshuwuliu"))
	      com_cd = "ys";
	    else if (strPinyin.equals("huahang"))
	      com_cd = "hh";
	    return com_cd;
	  }
}
