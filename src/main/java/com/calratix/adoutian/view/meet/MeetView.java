/*
 * Builds and rebinds the feed row for a Meet, inflating one shared layout and showing either the
 * blog parts (title, text, more link) or the image parts (first image, play icon, description,
 * extra-image count) while hiding the others. A first bind passes a fresh ViewHolder with
 * useHolder false, so child views are looked up once and cached, and that holder is then stored as
 * the root's tag. Later binds pass useHolder true and reuse the cached children, which lets a
 * recycled row show another meet. Every bind gives each clickable child a new TagHolder carrying a
 * tag code and the meet, and onClick dispatches on that code to the BaseDelegate.
 */
package com.calratix.adoutian.view.meet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calratix.adoutian.R;
import com.calratix.adoutian.config.DataStorageCenter;
import com.calratix.adoutian.delegate.BaseDelegate;
import com.calratix.adoutian.delegate.DelegateSuccess;
import com.calratix.adoutian.lib.IconService;
import com.calratix.adoutian.model.BlogMeet;
import com.calratix.adoutian.model.ImageData;
import com.calratix.adoutian.model.ImgMeet;
import com.calratix.adoutian.model.Meet;
import com.calratix.adoutian.utils.BaseUtils;
import com.calratix.adoutian.view.base.TagHolder;

public class MeetView implements View.OnClickListener{
    // Click tags stored in TagHolder.tag
    private static final int TAG_REPORT = 100;
    private static final int TAG_LIKE = 101;
    private static final int TAG_COMMENT = 102;
    private static final int TAG_SHARE = 103;
    private static final int TAG_MORE_TEXT = 104;
    private static final int TAG_AUTHOR = 105;
    private static final int TAG_CATE = 106;
    private static final int TAG_MEET_IMG = 108;

    private Context context;
    /**
     * Receives every navigation and like request from onClick; it must be set before any tagged
     * child is clicked.
     */
    private BaseDelegate delegate;

    public BaseDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BaseDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        // Each clickable child carries the TagHolder from its latest bind, so this is the meet the
        // row showed when clicked, which may differ from the meet it was first built for.
        final TagHolder holder = (TagHolder) view.getTag();
        final Meet meet = holder.meet;

        final DataStorageCenter dataStorageCenter = DataStorageCenter.getInstance();
        // Only the report action uses isMe; it tells the delegate whether the author is the
        // current user.
        boolean isMe = dataStorageCenter.isMySelf(meet.getAuthor().getUserId());

        if(holder.tag == TAG_CATE){
            delegate.jumpToCate(meet.getCate().getCateId());
        }
        else if(holder.tag == TAG_MEET_IMG){
            if(meet.isVideo()){
                delegate.jumpToVideoPop(meet);
            }
            else{
                delegate.jumpToImgPop(meet);
            }
        }
        else if(holder.tag == TAG_MORE_TEXT){
            delegate.jumpToMeet(meet.getMeetId());
        }
        else if(holder.tag == TAG_LIKE){
            // The liked state is captured before the request, so the callback flips from what the
            // user saw: liked with 10 likes becomes unliked with 9, and unliked with 10 becomes
            // liked with 11.
            final boolean isLike = meet.isLiked();
            delegate.likeMeet(meet.getMeetId(), isLike, new DelegateSuccess() {
                @Override
                public void success() {
                    if(isLike){
                        meet.setLikedCount(meet.getLikedCount() - 1);
                    }
                    else {
                        meet.setLikedCount(meet.getLikedCount() + 1);
                    }

                    meet.setLiked(!isLike);
                    // A row reused for another meet while the request ran is left alone; this meet
                    // shows its new state when it is next bound.
                    if(((TagHolder) view.getTag()).meet != meet){
                        return;
                    }
                    if(meet.isBlog()){
                        // holder.meetView is the row root, which only the like button's TagHolder
                        // carries; rebinding the whole row with useHolder true refreshes the like
                        // icon and count text through the cached ViewHolder.
                        updateBlogMeetView(holder.meetView, (BlogMeet) meet, null, true);
                    }
                    else{
                        updateImgView(holder.meetView, (ImgMeet) meet, null, true);
                    }
                }
            });
        }
        else if(holder.tag == TAG_SHARE){
            delegate.jumpToShare(meet);
        }
        else if(holder.tag == TAG_REPORT){
            delegate.jumpToReport(meet.getMeetId(), isMe);
        }
        else if(holder.tag == TAG_COMMENT){
            delegate.jumpToComment(meet.getMeetId());
        }
        else if(holder.tag == TAG_AUTHOR){
            delegate.jumpToUser(meet.getAuthor().getUserId());
        }
    }

    private int width;
    private LayoutInflater layoutInflater;
    private TextView moreView;
    private TextView blogContentView;

    public MeetView(Context context){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // The window width is read once here and sets the display width of every image meet this
        // instance binds.
        this.width = BaseUtils.getWinWidth();
    }

    /**
     * The cast is chosen by isBlog, so blog meets must be BlogMeet and all others ImgMeet.
     */
    public View getView(Meet meet){
        if(meet.isBlog()){
            return getBlogMeetView((BlogMeet) meet);
        }
        else{
            return getImgMeetView((ImgMeet) meet);
        }
    }
    public void updateMeetView(View meetView, Meet meet){
        updateMeetView(meetView, meet, true);
    }
    /**
     * A true useHolder reads the cached ViewHolder from meetView's tag, so
     * meetView must come from getView.
     */
    public void updateMeetView(View meetView, Meet meet, boolean useHolder){
        if(meet.isBlog()){
            updateBlogMeetView(meetView, (BlogMeet) meet, null, useHolder);
        }
        else{
            updateImgView(meetView, (ImgMeet) meet, null, useHolder);
        }
    }

    /**
     * Acts on the shared fields from the latest binds: blogContentView is set by every bind and
     * moreView only by blog binds, so calling this before any blog bind fails on a null moreView.
     * The very large max height lifts any height cap so the whole text shows.
     */
    public void showFullTextContent(){
        moreView.setVisibility(View.GONE);
        blogContentView.setMaxHeight(100000);
    }

    public View getImgMeetView(ImgMeet meet){
        // Inflated without a parent, so the layout parameters come from whatever container later
        // adds the view.
        View meetView = layoutInflater.inflate(R.layout.meet, null);
        ViewHolder holder = new ViewHolder();
        // The fresh holder is filled by a bind with useHolder false, and only then stored as the
        // tag that later binds with useHolder true read back.
        updateImgView(meetView, meet, holder, false);
        meetView.setTag(holder);
        return meetView;
    }

    /**
     * With useHolder true the holder argument is ignored and replaced by meetView's tag.
     */
    private void updateImgView(View meetView, ImgMeet meet, ViewHolder holder, boolean useHolder){
        if(useHolder){
            holder = (ViewHolder) meetView.getTag();
        }

        //处理头部
        this.initNormalHeadView(meetView, meet, holder, useHolder);

        ImageView imgContent = null;
        if(!useHolder){
            imgContent = meetView.findViewById(R.id.imgContent);
            holder.contentView = imgContent;
        }
        else{
            imgContent = holder.contentView;
        }
        imgContent.setVisibility(View.VISIBLE);
        // The meet must have at least one image; only the first is drawn and the rest are only
        // counted below.
        ImageData imageData = meet.getImgs().get(0);

        int meetWidth = imageData.getWidth();
        // A zero width would divide by zero below; falling back to the screen width makes the
        // scale 1, so the image's own height is used.
        if(meetWidth == 0){
            meetWidth = width;
        }
        // Scales the height to keep the aspect ratio at full screen width, with integer division:
        // a 1080 wide screen and a 540×720 image give 1080*720/540 = 1440.
        int meetHeight = width * imageData.getHeight() / meetWidth;

        // Loads the image scaled and cropped to exactly width × meetHeight, giving up after 30
        // seconds.
        Glide.with(context).load(BaseUtils.getImgUrl(imageData.getImgUrl())).timeout(30 * 1000).centerCrop().override(width, meetHeight).into(imgContent);
        // A new TagHolder on each bind points the image click at the current meet; onClick then
        // picks the video or image popup from it.
        TagHolder contentHolder = new TagHolder();
        contentHolder.tag = TAG_MEET_IMG;
        contentHolder.meet = meet;
        holder.contentView.setTag(contentHolder);
        holder.contentView.setOnClickListener(this);

        ImageView playIcon = null;
        if(!useHolder){
            playIcon = meetView.findViewById(R.id.playIcon);
            // The play icon drawable is set only at first lookup; later binds just toggle its
            // visibility.
            playIcon.setImageDrawable(IconService.getPlayIcon(context, 40));
            holder.playIcon = playIcon;
        }
        else{
            playIcon = holder.playIcon;
        }

        if(meet.isVideo()){
            playIcon.setVisibility(View.VISIBLE);
        }
        else{
            playIcon.setVisibility(View.GONE);
        }

        TextView descView = null;
        if(useHolder){
            descView = holder.descView;
        }
        else{
            descView = meetView.findViewById(R.id.imgMeetDesc);
            holder.descView = descView;
        }
        descView.setVisibility(View.VISIBLE);
        descView.setText(meet.getDesc());

        TextView blogTitle = null;
        if(useHolder){
            blogTitle = holder.blogTitle;
        }
        else{
            blogTitle = meetView.findViewById(R.id.blogTitle);
            holder.blogTitle = blogTitle;
        }
        blogTitle.setVisibility(View.GONE);

        // Image rows hide the blog content but still write the shared blogContentView field that
        // showFullTextContent reads.
        if(useHolder){
            blogContentView = holder.blogContent;
        }
        else{
            blogContentView = meetView.findViewById(R.id.blogContent);
            holder.blogContent = blogContentView;
        }
        blogContentView.setVisibility(View.GONE);

        // This local shadows the moreView field, so image binds leave the field pointing at the
        // last blog row's link.
        TextView moreView = null;
        if(useHolder){
            moreView = holder.blogMore;
        }
        else{
            moreView = meetView.findViewById(R.id.blogMore);
            holder.blogMore = moreView;
        }
        moreView.setVisibility(View.GONE);

        TextView imgCountView = null;
        if(useHolder){
            imgCountView = holder.imgCount;
        }
        else{
            imgCountView = meetView.findViewById(R.id.imgCount);
            holder.imgCount = imgCountView;
        }

        // Counts images beyond the first: three images read "+2", and a single image hides the
        // badge.
        if(meet.getImgs().size()<=1){
            imgCountView.setVisibility(View.GONE);
        }
        else{
            imgCountView.setVisibility(View.VISIBLE);
            imgCountView.setText("+" + (meet.getImgs().size() - 1));
        }
        //处理尾部
        initNormalTailView(meetView, meet, holder, useHolder);

        // Book and movie panels are bound last and apply to image and blog meets alike.
        initMovieAndBookView(meetView, meet, holder, useHolder);
    }

    public View getBlogMeetView(BlogMeet meet){
        View meetView = layoutInflater.inflate(R.layout.meet, null);

        ViewHolder holder = new ViewHolder();
        updateBlogMeetView(meetView, meet, holder, false);
        meetView.setTag(holder);
        return meetView;
    }

    /**
     * Blog counterpart of updateImgView: it hides the image parts and shows title, content and the
     * more link, with the same holder rules.
     */
    private void updateBlogMeetView(View meetView, BlogMeet meet, ViewHolder holder, boolean useHolder){
        if(useHolder){
            holder = (ViewHolder) meetView.getTag();
        }

        //处理头部
        this.initNormalHeadView(meetView, meet, holder, useHolder);


        ImageView contentView = null;
        if(useHolder){
            contentView = holder.contentView;
        }
        else{
            contentView = meetView.findViewById(R.id.imgContent);
            holder.contentView = contentView;
        }
        contentView.setVisibility(View.GONE);
        TextView imgCount = null;
        if(useHolder){
            imgCount = holder.imgCount;
        }
        else{
            imgCount = meetView.findViewById(R.id.imgCount);
            holder.imgCount = imgCount;
        }
        imgCount.setVisibility(View.GONE);
        ImageView playIcon = null;
        if(useHolder){
            playIcon = holder.playIcon;
        }
        else{
            playIcon = meetView.findViewById(R.id.playIcon);
            holder.playIcon = playIcon;
        }
        playIcon.setVisibility(View.GONE);
        TextView descView = null;
        if(useHolder){
            descView = holder.descView;
        }
        else{
            descView = meetView.findViewById(R.id.imgMeetDesc);
            holder.descView = descView;
        }
        descView.setVisibility(View.GONE);

        TextView blogTitle = null;
        if(useHolder){
            blogTitle = holder.blogTitle;
        }
        else{
            blogTitle = meetView.findViewById(R.id.blogTitle);
            holder.blogTitle = blogTitle;
        }
        // An empty title hides the title line; getTitle must not return null.
        if(meet.getTitle().isEmpty()){
            blogTitle.setVisibility(View.GONE);
        }
        else{
            blogTitle.setVisibility(View.VISIBLE);
            blogTitle.setText(meet.getTitle());
        }

        if(useHolder){
            blogContentView = holder.blogContent;
        }
        else{
            blogContentView = meetView.findViewById(R.id.blogContent);
            holder.blogContent = blogContentView;
        }
        blogContentView.setVisibility(View.VISIBLE);
        blogContentView.setText(meet.getContent());

        // Unlike the image bind, this writes the moreView field, so showFullTextContent targets
        // this row's link.
        if(useHolder){
            moreView = holder.blogMore;
        }
        else{
            moreView = meetView.findViewById(R.id.blogMore);
            holder.blogMore = moreView;
        }

        // The more link is shown for every blog whatever its length; its click opens the meet's
        // page through TAG_MORE_TEXT.
        moreView.setVisibility(View.VISIBLE);

        TagHolder moreTagHolder = new TagHolder();
        moreTagHolder.tag = TAG_MORE_TEXT;
        moreTagHolder.meet = meet;
        holder.blogMore.setTag(moreTagHolder);
        holder.blogMore.setOnClickListener(this);

        //处理尾部
        initNormalTailView(meetView, meet, holder, useHolder);
        initMovieAndBookView(meetView, meet, holder, useHolder);
    }

    private void initMovieAndBookView(View meetView, Meet meet, ViewHolder holder, boolean useHolder){
        // Each lookup is written back to the holder in both modes; with useHolder true this just
        // stores the same reference again.
        LinearLayout bookView = useHolder?holder.bookView:(LinearLayout) meetView.findViewById(R.id.bookView);
        holder.bookView = bookView;
        if(meet.getBook() == null){
            bookView.setVisibility(View.GONE);
        }
        else{
            bookView.setVisibility(View.VISIBLE);
        }

        ImageView bookCover = useHolder?holder.bookCover:(ImageView) meetView.findViewById(R.id.bookCover);
        holder.bookCover = bookCover;
        // Cover and name are only reloaded when a book exists; with none, the hidden panel keeps
        // whatever an earlier bind put there.
        if(meet.getBook() != null){
            Glide.with(context)
                    .load(meet.getBook().getCoverUrl())
                    .into(bookCover);
        }
        TextView bookName = useHolder?holder.bookName: (TextView) meetView.findViewById(R.id.bookName);
        holder.bookName = bookName;
        if(meet.getBook() != null){
            bookName.setText(meet.getBook().getName());
        }

        LinearLayout movieView = useHolder?holder.movieView:(LinearLayout) meetView.findViewById(R.id.movieView);
        holder.movieView = movieView;
        // The movie panel follows the same rules as the book panel above.
        if(meet.getMovie() == null){
            movieView.setVisibility(View.GONE);
        }
        else{
            movieView.setVisibility(View.VISIBLE);
        }

        ImageView movieCover = useHolder?holder.movieCover:(ImageView) meetView.findViewById(R.id.movieCover);
        holder.movieCover = movieCover;
        if(meet.getMovie() != null){
            Glide.with(context)
                    .load(meet.getMovie().getCoverUrl())
                    .into(movieCover);
        }

        TextView movieName = useHolder?holder.movieName:(TextView) meetView.findViewById(R.id.movieName);
        holder.movieName = movieName;
        if(meet.getMovie() != null){
            movieName.setText(meet.getMovie().getName());
        }
    }

    /**
     * Binds avatar, name, time and report button; the avatar and report button get new TagHolders
     * so their clicks use this meet.
     */
    private void initNormalHeadView(View meetView, Meet meet, ViewHolder holder, boolean useHolder){
        //处理头部
        ImageView imgUserCover = null;
        if(useHolder){
            imgUserCover = holder.avatarImageView;
        }
        else{
            imgUserCover = meetView.findViewById(R.id.userAvatar);
            holder.avatarImageView = imgUserCover;
        }
        TagHolder imgHolder = new TagHolder();
        imgHolder.tag = TAG_AUTHOR;
        imgHolder.meet = meet;
        holder.avatarImageView.setTag(imgHolder);
        holder.avatarImageView.setOnClickListener(this);
        // The avatar is requested at 100×100 and cropped to a circle on every bind, replacing any
        // earlier load into this view.
        Glide
                .with(context)
                .load(BaseUtils.getImgUrl(meet.getAuthor().getAvatar(), 100, 100))
                .transform(new CircleCrop())
                .into(imgUserCover);
        //处理用户名
        TextView userNameView = null;
        if(useHolder){
            userNameView = holder.userNameView;
        }
        else{
            userNameView = meetView.findViewById(R.id.userName);
            holder.userNameView = userNameView;
        }
        userNameView.setText(meet.getAuthor().getUserName());

        //处理时间
        TextView humanTimeView = null;
        if(useHolder){
            humanTimeView = holder.humanTimeView;
        }
        else{
            humanTimeView = meetView.findViewById(R.id.humanTime);
            holder.humanTimeView = humanTimeView;
        }
        humanTimeView.setText(meet.getHumanTime());

        //处理举报
        ImageView reportView = null;
        if(useHolder){
            reportView = holder.reportView;
        }
        else{
            reportView = meetView.findViewById(R.id.reportBtn);
            holder.reportView = reportView;
        }
        TagHolder reportHolder = new TagHolder();
        reportHolder.tag = TAG_REPORT;
        reportHolder.meet = meet;
        holder.reportView.setTag(reportHolder);
        holder.reportView.setOnClickListener(this);

        // The report icon is rebuilt at size 30 on every bind, not only at first lookup.
        reportView.setImageDrawable(IconService.getReportIcon(context, 30));
    }

    /**
     * Binds the location line, like and comment buttons, category label and counts, attaching
     * click tags for like, comment and category.
     */
    private void initNormalTailView(View meetView, Meet meet, ViewHolder holder, boolean useHolder){
        //处理额外信息

        //处理地址时间容器
        LinearLayout locationContainer = null;
        if(useHolder){
            locationContainer = holder.locationContainer;
        }
        else{
            locationContainer = meetView.findViewById(R.id.locationContainer);
            holder.locationContainer = locationContainer;
        }
        if(!meet.hasLocation()){
            locationContainer.setVisibility(View.GONE);
        }
        else{
            locationContainer.setVisibility(View.VISIBLE);
        }
        //处理时间图标
        ImageView clockIcon = null;
        if(useHolder){
            clockIcon = holder.clockIcon;
        }
        else{
            clockIcon = meetView.findViewById(R.id.clockIcon);
            holder.clockIcon = clockIcon;
        }
        clockIcon.setImageDrawable(IconService.getLocationIcon(context, 22));
        //处理起始时间
        TextView dateText = null;
        if(useHolder){
            dateText = holder.dateText;
        }
        else{
            dateText = meetView.findViewById(R.id.timeText);
            holder.dateText = dateText;
        }
        // The date line is only written when a location exists, otherwise its container is hidden;
        // the literal joins the human-readable date and the address string.
        if(meet.hasLocation()){
            dateText.setText(BaseUtils.toHumanDate(meet.getLocation().getDate()) + "在" + meet.getLocation().addrToStr());
        }
        //处理点赞按钮
        ImageView likeBtn = null;
        if(useHolder){
            likeBtn = holder.likeBtn;
        }
        else{
            likeBtn = meetView.findViewById(R.id.likeBtn);
            holder.likeBtn = likeBtn;
        }
        final TagHolder likeHolder = new TagHolder();
        // Only the like holder carries the row root, because the like callback in onClick must
        // rebind the whole row after the request succeeds.
        likeHolder.meetView = meetView;
        likeHolder.meet = meet;
        likeHolder.tag = TAG_LIKE;
        holder.likeBtn.setTag(likeHolder);
        holder.likeBtn.setOnClickListener(this);
        // The icon follows the meet's liked flag, which the like callback flips before rebinding.
        if(meet.isLiked()){
            likeBtn.setImageDrawable(IconService.getLikedIcon(context, 20));
        }
        else{
            likeBtn.setImageDrawable(IconService.getLikeIcon(context, 20));
        }
        //处理评论按钮
        ImageView commentBtn = null;
        if(useHolder){
            commentBtn = holder.commentBtn;
        }
        else{
            commentBtn = meetView.findViewById(R.id.commentBtn);
            holder.commentBtn = commentBtn;
        }
        TagHolder commentHolder = new TagHolder();
        commentHolder.meet = meet;
        commentHolder.tag = TAG_COMMENT;
        holder.commentBtn.setTag(commentHolder);
        holder.commentBtn.setOnClickListener(this);
        commentBtn.setImageDrawable(IconService.getCommentIcon(context, 25));

        //处理分类
        TextView cateView = null;
        if(useHolder){
            cateView = holder.cateView;
        }
        else{
            cateView = meetView.findViewById(R.id.meetCate);
            holder.cateView = cateView;
        }
        TagHolder cateHolder = new TagHolder();
        cateHolder.meet = meet;
        cateHolder.tag = TAG_CATE;
        holder.cateView.setTag(cateHolder);
        holder.cateView.setOnClickListener(this);


        cateView.setText(meet.getCate().getName());
        // The category type must be non-null; "PRIVATE" gets rgb(204,51,102) and any other type
        // rgb(0,204,204).
        if(meet.getCate().getType().equals("PRIVATE")){
            cateView.setTextColor(Color.rgb(204,51,102));
        }
        else{
            cateView.setTextColor(Color.rgb(0,204,204));
        }

        //处理其他信息
        TextView meetStatText = null;
        if(useHolder){
            meetStatText = holder.meetStatText;
        }
        else{
            meetStatText = meetView.findViewById(R.id.meetStatText);
            holder.meetStatText = meetStatText;
        }

        // Shows the counts held on the meet, e.g. 3 likes and 5 comments read "3次喜欢，5评论"; the like
        // callback changes likedCount before rebinding, so this text follows it.
        meetStatText.setText(meet.getLikedCount() + "次喜欢，" + meet.getCommentCount() + "评论");
    }


    /**
     * One per inflated row, stored as the root's tag; its fields are filled by the first bind with
     * useHolder false and read back by later binds.
     */
    public static class ViewHolder{
        private ImageView avatarImageView;
        private TextView userNameView;
        private TextView humanTimeView;
        private TextView meetStatText;
        private ImageView commentBtn;
        private ImageView likeBtn;
        private ImageView contentView;
        private ImageView playIcon;
        private TextView descView;
        private TextView cateView;
        private LinearLayout locationContainer;
        private ImageView clockIcon;
        private TextView dateText;
        private TextView imgCount;
        private TextView blogTitle;
        private TextView blogMore;
        private TextView blogContent;
        private ImageView reportView;
        private LinearLayout bookView;
        private ImageView bookCover;
        private TextView bookName;
        private LinearLayout movieView;
        private ImageView movieCover;
        private TextView movieName;
    }
}
