/*
 * Lists the password-protected backup archives and lets the user create, restore, delete or share
 * them. onCreateView picks a layout from the menu-location preference, and onActivityCreated
 * builds the BackupTask and calls update(). update() rebinds every button, shows the backup
 * folder, reads the backups into mContainers sorted newest first, and fills the list. Creating a
 * backup goes from createBackupStep1 to createBackupStep2, which runs in an AsyncAction and keeps
 * the archive in zipFile for sharing. Restoring goes through the item menu, restoreBackupStep1
 * (the password prompt) and restoreBackupStep2. After a create, restore, delete or folder change,
 * update() runs again so the list matches the folder.
 */
package ru.dalvilix.safenote.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.androidquery.AQuery;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.R;
import ru.dalvilix.safenote.TotalActivity;
import ru.dalvilix.safenote.adapter.BackupAdapter;
import ru.dalvilix.safenote.controller.ActionCallback2;
import ru.dalvilix.safenote.controller.ActionResult;
import ru.dalvilix.safenote.controller.BackupTask;
import ru.dalvilix.safenote.controller.BackupUtil;
import ru.dalvilix.safenote.controller.Fix_DoubleIONames;
import ru.dalvilix.safenote.controller.FragmentLauncher;
import ru.dalvilix.safenote.controller.IHardBns;
import ru.dalvilix.safenote.model.BackupContainer;
import ru.dalvilix.safenote.util.BackupReminder;
import ru.dalvilix.safenote.util.DlgChooseDir;
import ru.dalvilix.safenote.util.DlgList;
import ru.dalvilix.safenote.util.DlgOk;
import ru.dalvilix.safenote.util.DlgOkNo;
import ru.dalvilix.safenote.util.L;
import ru.dalvilix.safenote.util.StringUtil;
import ru.dalvilix.safenote.util.XDir;
import ru.dalvilix.safenote.util.XFile;
import ru.dalvilix.safenote.util.XPermission;
import ru.dalvilix.safenote.util.action.ActionCallback;
import ru.dalvilix.safenote.util.action.AsyncAction;
import ru.dalvilix.safenote.util.share.XShare;

public class BackupFragment extends Fragment implements IHardBns{

    private static final String TAG = BackupFragment.class.getSimpleName();

	@Override
	public boolean onHBBackPressed() {
		// Navigates to settings itself and then returns false.
		FragmentLauncher.launchSettings(task.ac);
		return false;
	}

	@Override
	public void onHBMenuPressed() {
	}
	
	public static BackupFragment newInstance() {

        BackupFragment fragment = new BackupFragment();

        return fragment;
    }
	
	/**
	 * Backups read by the latest update(), ordered newest first; adapter positions and the item
	 * menu's position both index into this list.
	 */
	private List<BackupContainer> mContainers;
	
    /**
     * Asks BackupUtil to restore the chosen archive with the typed password. The callback then
     * reports the outcome: on success it refreshes the list and names the restore folder, and on
     * failure it suggests a wrong password and appends actionResult.error.
     */
    private void restoreBackupStep2( final BackupContainer backupContainer, String password ) {
    	try {
        	new BackupUtil(getActivity()).restoreBackup(getActivity(), backupContainer, password, new ActionCallback2() {
				
				@Override
				public void actionPerformed(ActionResult actionResult) throws Exception {
					try {
						
						BackupUtil bu = new BackupUtil(getActivity());
						// The temporary folder is cleared before the result is checked, so it is
						// emptied on both success and failure.
						bu.helper.deleteTempFolder();

						if ( actionResult.isOk() ) {
							update();
							
							String message = StringUtil.capitalizeSentence( getActivity().getString(R.string.backup_restored) );
							// The folder shown is the archive name without its extension; for
							// example, a file notes_1.nsafe is reported as "/notes_1".
							message += " "+getActivity().getString(R.string.backup_restore_folder)+": \n/"+XFile.getFileNameWithoutExtension(backupContainer.getFile());
							
					    	AlertDialog d = new AlertDialog.Builder(getActivity())
					        .setMessage( message )
					        .setPositiveButton(android.R.string.ok, null)
					    	.create();
					    	d.show();        	
						}
						else {
					    	String message = StringUtil.capitalizeSentence( getActivity().getString(R.string.backup_restore_failed)+  getActivity().getString(R.string.may_be_password_is_wrong) + ".\n\n"+actionResult.error );
					    	
					    	AlertDialog d = new AlertDialog.Builder(getActivity())
					    	.setTitle( getActivity().getString(R.string.error) )
					        .setMessage( message )
					        .setPositiveButton(android.R.string.ok, null)
					    	.create();
					    	d.show(); 
						}
						
					} catch (Exception e) {
						L.e( TAG, e );
					}
				}
			});
		} catch (Exception e) {
			L.e( TAG, e );
		}
    }
    
    /**
     * Must run after onCreateView because it wraps mView. Each call sets the listeners again and
     * replaces both mContainers and the list adapter, so it can be called after any change.
     */
    public void update() throws Exception {
    	AQuery aq = new AQuery(mView);
    	
    	aq.id(R.id.pass_lock).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					task.onPassLock();
					
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		});
    	
    	
    	aq.id(R.id.cancel).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					task.onCancel();
					
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		});

		aq.id(R.id.createBackup).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					XPermission xPermission = new XPermission( getActivity() );
					boolean hasPermission = xPermission.hasPermission_WRITE_EXTERNAL_STORAGE();
				    // Without write permission this tap only requests it, and the backup does not
				    // start; the user has to tap again.
				    if ( hasPermission ) {
				    	
				    	createBackupStep1();
				    	
					} else {
						xPermission.requestPermission_WRITE_EXTERNAL_STORAGE();
					}					
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		});	
		
		
    	// Captured once for each update() and used as the chooser's starting folder.
    	final String path = new BackupUtil(getActivity()).helper.getBackupFolder().getAbsolutePath();
		
		aq.id(R.id.backupFolder).text( path );
		
		aq.id(R.id.backupFolderContainer).clicked( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					new DlgChooseDir( getActivity(), new DlgChooseDir.IResult() {
						
						@Override
						public void onDirSelected(final String dir) {
							try {
								
								// The current folder is read again, not taken from path, and
								// compared ignoring case, so choosing the same folder does
								// nothing.
								final String dir1 = new BackupUtil(getActivity()).helper.getBackupFolder().getAbsolutePath();
								
								if ( ! dir1.equalsIgnoreCase(dir) ) {
									String message = getActivity().getString(R.string.backup_dir_changed);
								
									DlgOkNo.showPlainText( getActivity(), message, new DlgOkNo.IResult() {
										
										@Override
										public void onBnOkNoClick(boolean is_ok) throws Exception {
											try {
												
												// The answer only decides whether existing archives
												// are moved; the new folder is saved as the backup
												// folder below either way.
												if ( is_ok ) {
													
													// move existing backup files into the new folder
													File dirSrc = new File( dir1 );
													
													XDir.forEachFile(dirSrc, new XDir.IAction() {
														
														@Override
														public boolean process(File f) throws Exception {
															
													    	    String extFile = "."+XFile.getExtension(f);
													        	// Only files whose extension is nsafe in any letter
													        	// case are moved; for example, a.NSAFE is moved but
													        	// a.zip stays.
													        	if ( extFile.equalsIgnoreCase( ".nsafe" ) ) {
																File dstFile = new File(dir, f.getName());
																XFile.move(f, dstFile, true);
													        }
															
															return true;
														}
													});
													
												}
												
												aq.id(R.id.backupFolder).text( dir );
												
								    			App.getApp(getActivity()).getPrefs().set_backup_dir(dir);
								    			
								    			// The list is rebuilt against the newly saved
								    			// folder.
								    			update();
												
											} catch (Exception e) {
												L.e( TAG, e );
											}
										}
									});
								}
								
							} catch (Exception e) {
								L.e( TAG, e );
							}
						}
					}, path, null, "" );
					
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		});
		
		mContainers = new BackupUtil(getActivity()).readBackups();
		
		// newest backups first
		Collections.sort(mContainers, new Comparator<BackupContainer>() {
			
			@Override
			public int compare(BackupContainer object1, BackupContainer object2) {

	        	// Sorts by descending getDate using comparisons, not subtraction. For example,
	        	// dates 100 and 200 give compare(100, 200) = 1, so the 200 backup comes first.
	        	return object1.getDate() > object2.getDate() ? -1 : object1.getDate() < object2.getDate() ? 1 : 0;
			}
		});
		
		aq.id(R.id.backupCopiesCount).text(
				StringUtil.capitalizeSentence(
						getActivity().getString(R.string.backups) + " " +
						getActivity().getString(R.string.total) + ": " +
						String.valueOf(mContainers.size()) ) );
		
		final BackupAdapter adapter = new BackupAdapter( getActivity(), new BackupAdapter.Callbacks_BackupAdapter() {
			
			@Override
			public Object[] getItems() {
				
				// Builds a new array from the current mContainers on every call.
				return mContainers.toArray();
			}
			
			@Override
			public void onItemClick(int position) {
				try {
					
					XPermission xPermission = new XPermission( getActivity() );
					boolean hasPermission = xPermission.hasPermission_WRITE_EXTERNAL_STORAGE();
				    if ( hasPermission ) {
				    	// The same permission gate as createBackup: without permission the menu is
				    	// not shown and only the request is made.
				    	onItemClick2( position ); 
					} else {
						xPermission.requestPermission_WRITE_EXTERNAL_STORAGE();
					}
				} catch (Throwable e) {
					L.e( TAG, e );
				}
			}
		});
		
		AbsListView lv = aq.id(R.id.list).getListView();
		lv.setAdapter(adapter);
    }
    
    private void onItemClick2( final int position ) {
    	// The order of these entries sets the values of which checked below: 0 restore, 1 delete,
    	// 2 email, 3 Drive upload.
    	String[] items = { 
		getActivity().getString(R.string.restore), 
		getActivity().getString(R.string.delete), 
		getActivity().getString(R.string.email_send), 
		getActivity().getString(R.string.google_drive_upload) };
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems( items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					
					if ( which == 0 ) {
						
					    String restoredDirName = XFile.getFileNameWithoutExtension( mContainers.get(position).getFile());
					    
					    boolean backupAlreadyRestored = false;
				        // A backup counts as already restored when the notes folder holds an entry
				        // whose absolute path matches notes folder plus archive name, ignoring
				        // case. In that case restore is refused with a message.
				        File sd = App.getApp(getActivity()).getPrefs().getNotesDir();
				        File restoredDir = new File(sd, restoredDirName);
				        for (File dir: sd.listFiles()) {
				        	if ( dir.getAbsolutePath().equalsIgnoreCase(restoredDir.getAbsolutePath()) ) {
				        		backupAlreadyRestored = true;
				        		break;
				        	}
				        }
				        
						if ( backupAlreadyRestored ) {
							
					    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
						      
					        alert.setMessage( getActivity().getString(R.string.backup_already_restored, restoredDirName) );
					        alert.setPositiveButton(android.R.string.ok, null );
					        alert.show();
						}
						else {
							AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
							alert.setTitle( StringUtil.capitalizeSentence(getActivity().getString(R.string.backup_is_restoring)) );
							alert.setMessage( StringUtil.capitalizeSentence(getActivity().getString(R.string.backup_prompt_import2)) );
							alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							    	try {
										// Opens the password prompt; the restore itself starts
										// from that prompt's OK button.
										restoreBackupStep1( position );
									} catch (Exception e) {
										L.e( TAG, e );
									}
							        dialog.dismiss();
							    }
							});

							alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int whichButton) {
							        dialog.dismiss();
							    }
							});

							alert.show();
						}
						
					}
					else if ( which == 1 ) {
						// Deletes without asking for confirmation, then refreshes the list right
						// away.
						new BackupUtil(getActivity()).removeBackup( mContainers.get(position) );
						update();
					}
					else if ( which == 2 ) {
						XShare.email( getActivity(), new String[]{""}, 
								getActivity().getString(R.string.email_subject), 
								getActivity().getString(R.string.email_text),
								mContainers.get(position).getFile() );
					}
					else if ( which == 3 ) {
						try {
							
							// An ActivityNotFoundException means no activity could handle the
							// Drive upload, and the user is told with the google_drive_off
							// message.
							XShare.googleDrive( getActivity(), mContainers.get(position).getFile() );
							
						} catch ( ActivityNotFoundException e ) {
							DlgOk.showPlainText( getActivity(), getActivity().getString(R.string.google_drive_off) );
						}
					}
					
					// Runs after any of the four actions, closing the item menu.
					dialog.cancel();
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				L.e( TAG, e );
			}
		}
		});

		builder.setCancelable( true );
		builder.show();
     }

	/**
	 * The password is not chosen by the user: the field is filled with the stored secret key and
	 * disabled, so OK always passes that key on, with an empty comment.
	 */
	private void createBackupStep1() {
    	try {
    		
			final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		    final EditText passwordET = new EditText(getActivity());

		    String dstKey = App.getApp(getActivity()).getPrefs().get_secret_key();
		    passwordET.setText( dstKey );
		    passwordET.setEnabled( false );
		    
		    alert.setView(passwordET);
		    alert
		    .setTitle( StringUtil.capitalizeSentence( getActivity().getString(R.string.password) ) )
		    .setMessage( getActivity().getString(R.string.backup_prompt_export) )
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	try {
		        		createBackupStep2( passwordET.getText().toString(), "" );
			            dialog.dismiss();
		        	} catch (Exception e) {
		        		L.e( TAG, e );
		        	}
		        }
		    });

			alert.show();

    	} catch (Exception e) {
    		L.e( TAG, e );
    	}
    }    
	
    /**
     * Shows an empty, editable field; whatever is typed, including nothing, is passed to
     * restoreBackupStep2 as the password.
     */
    private void restoreBackupStep1( final int position ) {
    	try {
    		
			final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		    final EditText passwordET = new EditText(getActivity());
		
	        alert.setMessage( getActivity().getString(R.string.password) );

		    alert.setView(passwordET);
		    alert.setTitle( StringUtil.capitalizeSentence(getActivity().getString(R.string.backup_is_restoring)) );

		    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	try {
		        		restoreBackupStep2( mContainers.get(position), passwordET.getText().toString() );
		        	} catch (Exception e) {
		        		L.e( TAG, e );
		        	}
		            dialog.dismiss();
		        }
		    });
		    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.dismiss();
			    }
			});
		    alert.show();

    	} catch (Exception e) {
    		L.e( TAG, e );
    	}
    }

    /**
     * Written by the background getResults and read by the share menu after success. It is reset
     * at the start of each create so it never refers to an earlier archive during a new run.
     */
    File zipFile = null;

    private void createBackupStep2( final String password, String comment ){

        zipFile = null;
    	
		BackupUtil bu = new BackupUtil(getActivity());
		// The temporary folder is cleared both before the action and again in its callback, so
		// every run starts and ends with it empty.
		bu.helper.deleteTempFolder();
    	
    	AsyncAction<ActionResult> action = new AsyncAction<ActionResult>(getActivity(), new ActionCallback<ActionResult>() {
			
			@Override
			public void actionPerformed(ActionResult result) throws Exception {
				
				BackupUtil bu = new BackupUtil(getActivity());
				bu.helper.deleteTempFolder();
				
				try {
					
					if ( result.isOk() ) {
						final Activity a = getActivity();
						
						// Records the time of the successful backup for BackupReminder.
						BackupReminder.set_check_date( a, System.currentTimeMillis() );
						
						// Once the user confirms, a list offers sharing the new archive; position
						// 0 is email and any other position is the Drive upload.
						DlgOk.showPlainText(a, a.getString(R.string.backup_created), new DlgOkNo.IResult() {
							
							@Override
							public void onBnOkNoClick(boolean is_ok) throws Exception {
								try {
									
					    			final String message = a.getString(R.string.backup);
					    			String[] items = new String[] {
					    					getActivity().getString(R.string.email_send), 
					    					getActivity().getString(R.string.google_drive_upload) };
					    			
					    			DlgList.show( getActivity(), message, items, new DlgList.IResult() {
										
										@Override
										public void onBnCancel() {
										}
										
										@Override
										public void onItemClick( int position ) {
											try {

												if ( position == 0 ) {
													XShare.email( getActivity(), new String[]{""}, 
															getActivity().getString(R.string.email_subject), 
															getActivity().getString(R.string.email_text),
															zipFile );
												}
												else {
													
													try {
														XShare.googleDrive( getActivity(), zipFile );
														
													} catch ( ActivityNotFoundException e ) {
														DlgOk.showPlainText( a, a.getString(R.string.google_drive_off) );
													}
												}
												
											} catch (Exception e) {
												L.e( TAG, e );
											}
										}
									});
					    			
								} catch (Exception e) {
									L.e( TAG, e );
								}
							}
						});
						
		        		// Runs right after the confirmation dialog is shown, so the new backup
		        		// appears in the list while the dialog is still open.
		        		update();
					}
					else {
				    	
			        	new AlertDialog.Builder(getActivity())
			        	.setTitle( getActivity().getString(R.string.error) )
			            .setMessage(result.error)
			            .setPositiveButton(android.R.string.ok, null)
			            .setIcon(android.R.drawable.ic_dialog_alert)
			            .show();
					}
				} catch (Exception e) {
					L.e( TAG, e );
				}
			}
		}, false) {
    		
    		@Override
    		protected CharSequence getActionDescription() {
    			return BackupFragment.this.getActivity().getString(R.string.backup_is_creating)+"...";
    		}
    		
    		@Override
    		protected ActionResult getResults( Object... params ) throws Exception {
    			
				try {
					
					Fix_DoubleIONames.fixNotepadIOTree( task.ac );
					
					zipFile = new BackupUtil(BackupFragment.this.getActivity()).createBackup( BackupFragment.this.getActivity(), password, comment );
					
				} catch (Exception e) {
		    		// Any exception becomes an ActionResult carrying e.toString(), which the
		    		// callback shows as result.error when isOk() is false.
		    		return new ActionResult( e.toString() );
				}
    			
				return new ActionResult( "" );
    		}
    	};
    	action.performAction();
    }
    
    View mView; 

	public BackupTask task;

    public BackupFragment() {
        // Required empty public constructor
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        
		try {

			// A true menu-location preference picks the layout with the top menu; otherwise the
			// bottom-menu layout is used.
			int layout_id = App.getApp(getActivity()).getPrefs().get_menu_location_top() ? 
							R.layout.fragment_backup_list :
								R.layout.fragment_backup_list_bottom_menu;
			
			mView = inflater.inflate(layout_id, container, false);
			
		} catch (Exception e) {
			L.e( TAG, e );
		}
        return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        try {
        	
        	// task has to exist before update(), because its handlers and onHBBackPressed use it.
        	// If the host is not a TotalActivity, the cast fails and the exception is logged, and
        	// update() does not run.
        	task = new BackupTask( (TotalActivity) getActivity() );
			update();
			
		} catch (Exception e) {
			L.e( TAG, e );
		}
    }

}
